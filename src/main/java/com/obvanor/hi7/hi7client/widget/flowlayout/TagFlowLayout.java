/*
 * Builds one CheckableTagView wrapper around each non-null adapter view and adds it as a child.
 * Clicking a wrapper checks it and unchecks every other child, so at most one tag is selected. The
 * click then reports the position as a one-element set and passes the unwrapped tag view to the
 * click listener. setAdapter must be called before any rebuild, because onAdapterChanged reads the
 * adapter without a null check.
 */
package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvanor.hi7.hi7client.widget.FlowLayout;

import java.util.Collections;
import java.util.Set;

/**
 * 由 TagAdapter 提供标签视图的流布局. 每个标签包在一个 CheckableTagView 中; 点击一个标签时只选中它,
 * 再通知 OnSelectListener 与 OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * attach runs before the first build so that adapter.notifyDataChanged can rebuild this layout
     * later; a null adapter throws here.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        onAdapterChanged();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    void onAdapterChanged() {
        // Rebuilding discards every wrapper, so any selection is lost.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            // Skipped items still use up their index. Example: if item 1 gives null, the children
            // carry positions 0 and 2, so listeners always get adapter positions.
            if (tagView == null) continue;
            final CheckableTagView wrapper = new CheckableTagView(getContext());
            // The tag's own layout params go to the wrapper, so the flow layout places the wrapper
            // as it would the tag; inside, the tag then gets wrap_content.
            wrapper.setLayoutParams(tagView.getLayoutParams() != null ? tagView.getLayoutParams() : generateDefaultLayoutParams());
            wrapper.addView(tagView, new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int position = i;
            wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts every child, which holds only because every child added here is a
                    // wrapper.
                    for (int j = 0; j < getChildCount(); j++) {
                        ((CheckableTagView) getChildAt(j)).setChecked(getChildAt(j) == wrapper);
                    }
                    if (onSelectListener != null) onSelectListener.onSelected(Collections.singleton(position));
                    // The boolean returned by onTagClick is not used.
                    if (onTagClickListener != null) onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                }
            });
            addView(wrapper);
        }
    }
}
