/*
 * Shows or hides the first child as a menu; that child starts hidden once inflation finishes. Both
 * open and close go through setMenuVisible, which records the state, switches the child's
 * visibility and then notifies the listener. No drag gesture is tracked, so the listener only ever
 * sees the end points 0 and 1.
 */
package com.obvanor.hi7.hi7client.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单容器：第一个子视图为菜单，起初收起；open 显示、close 隐藏，并回调监听器。
 */
public class DragLayout extends FrameLayout {
    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private DragListener listener;
    private boolean isOpen;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.GONE);
        }
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void open(boolean animate) {
        setMenuVisible(true);
    }

    public void close() {
        setMenuVisible(false);
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Listener order is fixed: onDrag with 1 or 0 first, then onOpen or onClose. Calls repeat even
     * when the state does not change, so two close calls report two closes.
     */
    private void setMenuVisible(boolean open) {
        isOpen = open;
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(open ? View.VISIBLE : View.GONE);
        }
        if (listener != null) {
            listener.onDrag(open ? 1f : 0f);
            if (open) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
    }
}
