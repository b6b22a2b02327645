/*
 * Supplies the items behind a TagFlowLayout: the layout asks getCount, getItem and getView for
 * each position when it rebuilds. attach stores the layout, so notifyDataChanged can trigger that
 * rebuild later.
 */
package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.view.View;

import com.obvanor.hi7.hi7client.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标签流布局的数据适配器: 每条数据由 getView 生成一个标签视图.
 */
public abstract class TagAdapter<T> {

    protected List<T> items;
    private TagFlowLayout flowLayout;

    /**
     * Keeps the caller's list itself, so later changes to it show after notifyDataChanged; a null
     * list counts as zero items.
     */
    public TagAdapter(List<T> datas) {
        this.items = datas;
    }

    public TagAdapter(T[] datas) {
        // Copies the array into a new ArrayList, so later changes to the array are not seen.
        this.items = new ArrayList<>(Arrays.asList(datas));
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * 返回 null 的数据不显示标签.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 数据变化后重新生成标签.
     */
    public void notifyDataChanged() {
        // Does nothing until setAdapter has attached a layout.
        if (flowLayout != null) flowLayout.onAdapterChanged();
    }

    /**
     * Package-private; only TagFlowLayout.setAdapter calls it.
     */
    void attach(TagFlowLayout flowLayout) {
        this.flowLayout = flowLayout;
    }
}
