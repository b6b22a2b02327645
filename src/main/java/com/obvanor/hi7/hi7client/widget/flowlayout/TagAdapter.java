package com.obvanor.hi7.hi7client.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标签流布局的数据适配器: 每条数据由 getView 生成一个标签视图.
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    private TagFlowLayout flowLayout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this.datas = new ArrayList<>(Arrays.asList(datas));
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * 返回 null 的数据不显示标签.
     */
    public abstract View getView(FlowLayout2 parent, int position, T t);

    /**
     * 数据变化后重新生成标签.
     */
    public void notifyDataChanged() {
        if (flowLayout != null) flowLayout.onAdapterChanged();
    }

    void attach(TagFlowLayout flowLayout) {
        this.flowLayout = flowLayout;
    }
}
