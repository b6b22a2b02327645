/*
 * Shows a plain-text chat message: initView inflates the text layout into the base cell and keeps
 * its TextView, and refresh writes the TextMessage content with face spans applied, or clears the
 * text for any other content.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

import io.rong.message.TextMessage;

/**
 * 文本信息提供者
 *
 */
public class TextMessageProvider extends ChatMessageCell {

    protected TextView textView;

    public TextMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_text_msg, root);
        textView = (TextView) findViewById(R.id.cell_message_text);
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (message != null && message.getContent() instanceof TextMessage) {
            // applyFaceSpans sets the text on textView, applying face spans.
            MessageUtils.applyFaceSpans(((TextMessage) message.getContent()).getContent(), textView);
        } else {
            // Clearing keeps a reused cell from showing a previous message's text.
            textView.setText("");
        }
    }
}
