/*
 * Gives every item the same inset on all four sides, so neighbours end up 2 × space apart. For
 * example, space 8 gives 16 px between items and 8 px at the edges.
 */
package com.obvanor.hi7.hi7client.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves space pixels around every item of a RecyclerView. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
