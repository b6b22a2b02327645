/*
 * A tab-bar cell with an icon, a label, an unread-count badge and a dot. It uses a vertical layout
 * by default, or the layout passed to the layout constructor. Every constructor goes through
 * initView, which inflates layoutRes into this frame and hides the badge and the dot. The setters
 * then update those child views.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

public class TabBarItem extends FrameLayout {
    private ImageView iconView;
    private TextView textView;
    private TextView tipsView;
    private View dotView;
    /**
     * The layout constructor must assign this before calling initView, because the inflate reads
     * it.
     */
    private int layoutRes = R.layout.tab_bar_item_vertical;

    public TabBarItem(Context context) {
        super(context);
        initView(context, null, 0 ,0);
    }

    @TargetApi(21)
    public TabBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr ,defStyleRes);
    }

    public TabBarItem(Context context, @LayoutRes int layout) {
        super(context);
        layoutRes = layout;
        initView(context, null, 0 ,0);
    }

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0 ,0);
    }

    public TabBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr ,0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Whatever layout is used must contain all four ids, since setVisibility is called on the
        // tips and dot views right away.
        inflate(context, layoutRes, this);
        iconView = (ImageView) findViewById(R.id.tab_bar_item_icon);
        textView = (TextView) findViewById(R.id.tab_bar_item_text);
        tipsView = (TextView) findViewById(R.id.tab_bar_item_tips);
        dotView = findViewById(R.id.tab_bar_item_dot);
        tipsView.setVisibility(View.GONE);
        dotView.setVisibility(View.GONE);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * 150 shows "..." and 7 shows "7", both visible; 0 or a negative count still sets the text but
     * hides the badge.
     */
    public void setUnreadCount(int count) {
        if (count > 99) {
            tipsView.setText("...");
        } else {
            tipsView.setText(String.valueOf(count));
        }
        if (count > 0) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    public void setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
