/*
 * Letter index bar built on CountryPinLetterListView. The constructor registers its own letter
 * listener with the parent class; that listener shows the letter in the hint view and passes it on
 * to the caller's listener. The overridden setter only stores the caller's listener, so the
 * internal one stays registered.
 */
package com.obvanor.hi7.hi7client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.activity.country.CountryPinLetterListView;

/**
 * 联系人列表右侧的拼音首字母索引条：在 CountryPinLetterListView 之上，按住时把当前字母显示在
 * setTextView 给出的提示框里，松开后隐藏。
 */
public class SideBarPinin extends CountryPinLetterListView {

    private TextView letterView;
    private OnLetterChangedListener listener;

    public SideBarPinin(Context context) {
        this(context, null);
    }

    public SideBarPinin(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly, because the overridden setter would only store the listener in
        // this.listener.
        super.setOnTouchingLetterChangedListener(new OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                if (letterView != null) {
                    letterView.setText(letter);
                    letterView.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onLetterChanged(letter);
                }
            }
        });
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    @Override
    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent handles the event first; on a lift or cancel the hint is hidden afterwards,
        // and other actions leave it as the letter listener set it.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (letterView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            letterView.setVisibility(View.GONE);
        }
        return handled;
    }
}
