package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单的列表：每项一行文字。
 */
public class PopupMenuAdapter extends BaseAdapter {
    public static class StringItem {
        public String text;
    }

    private final Context context;
    private final List<StringItem> items = new ArrayList<StringItem>();

    public PopupMenuAdapter(Context context) {
        this.context = context;
    }

    public void addItems(ArrayList<StringItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        view.setText(items.get(position).text);
        return view;
    }
}
