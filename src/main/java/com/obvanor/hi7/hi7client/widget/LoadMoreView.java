/*
 * Footer showing a progress bar and an underlined, state-dependent label that the user can tap to
 * request more items. applyState is where the state is recorded, the inner layout is shown or
 * hidden, and the progress bar and label are chosen. setLoadState and setTexts both route through
 * it with hidden false, so both make the footer visible again. Labels come from string resources
 * in initViews and can be replaced through setTexts. A tap on the label calls the
 * OnLoadMoreListener in every state, so the listener must check getLoadState if it should ignore
 * taps in some states.
 */
package com.obvanor.hi7.hi7client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

public class LoadMoreView extends FrameLayout {

    private LinearLayout contentLayout;

    private TextView contentText;

    private ProgressBar progressBar;

    private String loadMoreText;

    private String loadFailText;

    private String loadingText;

    private String notMoreText;

    /**
     * Last applied state; set to NORMAL during construction and reapplied by setTexts.
     */
    private LoadState loadState;

    public interface OnLoadMoreListener {

        void onLoadMore();
    }

    /**
     * Read at tap time; while it is null, taps do nothing.
     */
    private OnLoadMoreListener clickListener;

    public void setOnClickLoadListener(OnLoadMoreListener l) {
        this.clickListener = l;
    }

    public LoadMoreView(Context context) {
        super(context);
        this.initViews(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews(context);
    }

    private void initViews(Context context) {

        this.loadFailText = this.getResources().getString(R.string.load_fail);
        this.loadMoreText = this.getResources().getString(R.string.load_more);
        this.loadingText = this.getResources().getString(R.string.loading);
        this.notMoreText = this.getResources().getString(R.string.load_not_more);

        // Inflating with this frame as root attaches the layout, so view is this frame and the
        // lookups search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_load_more, this);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.layout_root);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.contentText = (TextView) view.findViewById(R.id.txt_content);
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // set again on the next line.
        this.contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.contentText.getPaint().setAntiAlias(true);
        this.contentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnLoadMoreListener l = LoadMoreView.this.clickListener;
                if (l != null) {
                    l.onLoadMore();
                }
            }
        });
        // Sets the initial label and progress state and leaves the footer visible.
        this.setLoadState(LoadState.NORMAL);
    }

    public void setTextColor(int color) {
        this.contentText.setTextColor(color);
    }

    /**
     * Overload taking an int colour, separate from View's setBackground(Drawable); it paints only
     * the inner layout.
     */
    public void setBackground(int color) {
        this.contentLayout.setBackgroundColor(color);
    }

    /**
     * Redirected to the inner layout, so this frame's own background is left unchanged. A
     * background attribute, which the base constructor sets before the inner layout exists, stays
     * on this frame.
     */
    @Override
    public void setBackground(Drawable background) {
        if (this.contentLayout == null) {
            super.setBackground(background);
            return;
        }
        this.contentLayout.setBackground(background);
    }

    public void setLoadState(LoadState state) {
        this.applyState(state, false);
    }

    /**
     * Hiding also makes the label unclickable, so a hidden footer cannot trigger loading; GONE
     * collapses the inner layout while this frame stays.
     */
    public void setHidden(boolean hidden) {
        this.contentLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        this.contentText.setClickable(!hidden);
        this.requestLayout();
    }

    /**
     * Null or empty arguments keep the current label. Reapplying the stored state refreshes the
     * text on screen and unhides the footer.
     */
    public void setTexts(String normalText, String loadingText, String failText, String notMoreText) {
        if (!TextUtils.isEmpty(normalText)) {
            this.loadMoreText = normalText;
        }
        if (!TextUtils.isEmpty(loadingText)) {
            this.loadingText = loadingText;
        }
        if (!TextUtils.isEmpty(failText)) {
            this.loadFailText = failText;
        }
        if (!TextUtils.isEmpty(notMoreText)) {
            this.notMoreText = notMoreText;
        }
        this.setLoadState(this.loadState);
    }

    public void applyState(LoadState state, boolean hidden) {

        this.loadState = state;
        this.setHidden(hidden);

        switch (state) {
            case NORMAL: {
                this.progressBar.setVisibility(View.GONE);
                this.contentText.setText(this.loadMoreText);
                break;
            }
            case LOADING: {
                this.progressBar.setVisibility(View.VISIBLE);
                this.contentText.setText(this.loadingText);
                break;
            }
            case LOAD_FAIL: {
                this.progressBar.setVisibility(View.GONE);
                this.contentText.setText(this.loadFailText);
                break;
            }
            // Success shows the same label as NORMAL, ready for the next tap.
            case LOAD_SUCCEED: {
                this.progressBar.setVisibility(View.GONE);
                this.contentText.setText(this.loadMoreText);
                break;
            }
            case LOAD_NOT_MORE: {
                this.progressBar.setVisibility(View.GONE);
                this.contentText.setText(this.notMoreText);
                break;
            }
            default:
                break;
        }
    }

    public LoadState getLoadState() { return this.loadState; }

    public enum LoadState {

        NORMAL(0, "normal"),
        LOADING(1, "loading"),
        LOAD_FAIL(2, "loadFail"),
        LOAD_SUCCEED(3, "loadSucceed"),
        LOAD_NOT_MORE(4, "notMore");
        private int code = 1;
        private String label = "";

        LoadState(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

}
