/*
 * Wraps one tag view as child 0 and keeps a checked flag, mirroring it onto that child's selected
 * state so the child's selected-state drawables follow it. TagFlowLayout sets the flag when a tag
 * is clicked.
 */
package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * TagFlowLayout 中包住一个标签视图的容器, 记录该标签是否选中 (选中时标签视图处于 selected 状态).
 */
public class CheckableTagView extends FrameLayout implements Checkable {

    private boolean checked;

    public CheckableTagView(Context context) {
        super(context);
    }

    public View getTagView() {
        // Null until a child has been added.
        return getChildAt(0);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // With no child yet only the flag changes; refreshDrawableState then updates the wrapper's
        // own drawables.
        if (getTagView() != null) getTagView().setSelected(checked);
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
