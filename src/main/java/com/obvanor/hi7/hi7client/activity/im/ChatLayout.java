/*
 * A frame layout that inflates R.layout.activity_chat into itself from every constructor. This
 * lets the chat screen's view tree be placed anywhere as a custom view. It adds no behavior of its
 * own, and anything else comes from the inflated children.
 */
package com.obvanor.hi7.hi7client.activity.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvanor.hi7.hi7client.R;

public class ChatLayout extends FrameLayout {

    public ChatLayout(Context context) {
        super(context);
        initViews();
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Passing this as the parent attaches the inflated views directly as children of this layout.
     */
    private void initViews() {
        inflate(getContext(), R.layout.activity_chat, this);
    }
}
