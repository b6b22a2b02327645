/*
 * Caches child-view lookups for a view in a SparseArray stored as that view's tag, so repeated get
 * calls skip findViewById.
 */
package com.obvanor.hi7.foundation.utils;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public static <T extends View> T get(@NonNull View view, @IdRes int id) {
        // The view's tag must be unused or already this SparseArray; any other tag object fails
        // the cast. A missing child is cached as null, which reads as absent, so it is looked up
        // again next time.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
