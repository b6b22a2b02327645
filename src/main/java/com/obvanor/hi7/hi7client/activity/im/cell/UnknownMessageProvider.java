/*
 * Reuses the text cell to show a fixed hint for unsupported content: it recolors the TextView that
 * its parent inflated, and after each parent refresh it overwrites whatever text the parent set
 * with a fixed string.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

/**
 *未知消息提供者
 *
 */
public class UnknownMessageProvider extends TextMessageProvider {

    protected TextView hintText;

    public UnknownMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);

        // Uses the same view id as the parent's textView, so both fields point to one view.
        hintText = (TextView) findViewById(R.id.cell_message_text);
        hintText.setTextColor(context.getResources().getColor(R.color.c3));
        return root;
    }

    @Override
    protected void refresh() {
        // The parent refresh runs first, so the hint replaces the text that the parent set.
        super.refresh();
        hintText.setText(R.string.chat_007);
    }
}
