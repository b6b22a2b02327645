/*
 * Shows a list of RegionItem names in a ListView, one text row per item, and reuses row views
 * through a ViewHolder kept in each view's tag. The content changes only through replaceItems,
 * which copies the given items into the adapter's own list and asks the list to redraw. getView
 * also tags each name view with its RegionItem, so a click handler can get the item back from the
 * clicked view.
 */
package com.obvanor.hi7.hi7client.activity.regionselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; it starts empty and is filled only by replaceItems.
     */
    private List<RegionItem> items = new ArrayList<>();
    private Context context;

    public RegionAdapter(Context context, List<RegionItem> items) {
        this.context = context;
    }

    public void replaceItems(List<RegionItem> newItems) {
        items.clear();
        items.addAll(newItems);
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
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so inflating and findViewById
        // run only for new rows.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_region, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RegionItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // The item is stored on the TextView so a click can read it back without mapping the list
        // position.
        holder.nameView.setTag(item);

        return convertView;
    }

    class ViewHolder {
        public TextView nameView;

    }


}
