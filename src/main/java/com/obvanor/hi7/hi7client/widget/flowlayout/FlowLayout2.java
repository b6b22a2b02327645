package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.obvanor.hi7.hi7client.widget.FlowLayout;

/**
 * 自动换行的布局: 子视图排满一行后换到下一行.
 */
public class FlowLayout2 extends FlowLayout {

    public FlowLayout2(Context context) {
        super(context);
    }

    public FlowLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
