/*
 * Shows the sender's own friend-wanted hello message as text in the shared text-message layout,
 * with face spans applied by MessageUtils. refresh clears the text when there is no message or the
 * content is another type, so a reused cell never keeps an earlier message's text. refresh writes
 * to the view that initView looks up, so initView must run first.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedHelloMessage;

/**
 *  发送普通文字
 */
public class FriendWantedHelloSendCell extends FriendWantedCell {

    private TextView messageText;

    public FriendWantedHelloSendCell(Context context, int indicator) {
        super(context, indicator);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        ViewGroup container = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_text_msg, container);
        // Looked up on the whole cell after the layout has been inflated into the container.
        messageText = (TextView) findViewById(R.id.cell_message_text);
        return container;
    }

    @Override
    protected void refresh(){
        super.refresh();
        if(message != null && message.getContent() instanceof FriendWantedHelloMessage){
            MessageUtils.applyFaceSpans(((FriendWantedHelloMessage)message.getContent()).getHelloContent(), messageText);
        }else{
            messageText.setText("");
        }
    }

}
