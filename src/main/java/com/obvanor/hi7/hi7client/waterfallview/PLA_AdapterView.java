/*
 * ListView base for the waterfall list. Its only addition is an item-click interface that takes a
 * PLA_AdapterView parent; setOnItemClickListener wraps it in the platform listener.
 */
package com.obvanor.hi7.hi7client.waterfallview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 瀑布流列表的基类：条目点击以 PLA_AdapterView.OnItemClickListener 回调。
 */
public class PLA_AdapterView<T extends ListAdapter> extends ListView {
    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Replaces any listener set earlier through either setter, since both use ListView's
        // single item-click slot.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(PLA_AdapterView.this, view, position, id);
            }
        });
    }
}
