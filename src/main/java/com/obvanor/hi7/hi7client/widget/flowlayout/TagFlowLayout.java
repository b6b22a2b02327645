package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 由 TagAdapter 提供标签视图的流布局.
 */
public class TagFlowLayout extends FlowLayout2 {

    private TagAdapter adapter;
    private OnTagClickListener tagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout2 parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        onAdapterChanged();
    }

    /** 点击标签时回调; 需在 setAdapter 之前或之后设置均可 */
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
        if (adapter != null) onAdapterChanged();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    void onAdapterChanged() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            if (tagView == null) continue;
            final int position = i;
            if (tagClickListener != null) {
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                });
            }
            addView(tagView);
        }
    }
}
