/*
 * Text view for an unread count that caps the shown number at 99. setValue(120) shows "99+", while
 * 99 or less, including zero and negatives, shows the number itself.
 */
package com.obvanor.hi7.foundation.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 未读数角标，超过99显示为 "99+"
 */
public class UnReadCountTextView extends AppCompatTextView {
    private static final int MAX_VALUE = 99;

    public UnReadCountTextView(Context context) {
        super(context);
    }

    public UnReadCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnReadCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int value) {
        setText(value > MAX_VALUE ? MAX_VALUE + "+" : String.valueOf(value));
    }
}
