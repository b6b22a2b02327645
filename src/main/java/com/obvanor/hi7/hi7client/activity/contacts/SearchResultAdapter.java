/*
 * Shows ContactSearcher-style ItemData rows as ContactItemView views. setItems replaces the
 * backing list and refreshes the view. Rows whose entity is a Group also get a hint with the
 * group's member count.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.widget.ContactItemView;

import java.util.ArrayList;

/**
 * 搜索结果适配器
 *
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactItemView.ItemData> items;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Before the first setItems, or after setItems(null), the adapter reports zero rows.
        return items == null ? 0 : items.size();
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
        ContactItemView view;
        if (convertView == null) {
            view = new ContactItemView(parent.getContext());
            convertView = view;
        } else {
            view = (ContactItemView) convertView;
        }
        view.bind(items.get(position), false);

        // Stays 0 for non-group entities, and also for groups with no members, so those rows get
        // no member hint.
        int number = 0;
        if (items.get(position).entity instanceof Group) {
            Group group = (Group) items.get(position).entity;
            if (group != null) {
                number = group.getMemberNums();
            }
        }
        if (number > 0) {
            view.setHit(context.getString(R.string.select_objects_004, number));
        }
        return convertView;
    }

    /**
     * Stores the caller's list by reference, so later changes to it appear after the next refresh.
     */
    public void setItems(ArrayList<ContactItemView.ItemData> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
