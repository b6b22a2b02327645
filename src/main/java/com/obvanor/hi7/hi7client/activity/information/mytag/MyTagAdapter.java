/*
 * Binds a list of MyTagEntity rows to a ListView, showing each name with a check icon and a text
 * color that follow the entity's checked flag. It reads the list it was given on every call, so
 * the owner's changes show after notifyDataSetChanged.
 */
package com.obvanor.hi7.hi7client.activity.information.mytag;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

import java.util.List;

public class MyTagAdapter extends BaseAdapter {

    private List<MyTagEntity> tags;
    private LayoutInflater inflater;
    private Resources resources;

    public MyTagAdapter(List<MyTagEntity> books, Context context) {
        // The caller's list is stored as is, not copied.
        tags = books;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a tag when tags are inserted at the
        // top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTagAdapter.ViewHolder holder = null;
        // Rows are inflated once and reused, and the ViewHolder stored as the view's tag spares
        // repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_information_book, parent, false);
            holder.label = convertView.findViewById(R.id.edit_infor_book_check);
            holder.icon = convertView.findViewById(R.id.edit_infor_book_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (MyTagAdapter.ViewHolder) convertView.getTag();
        }
        holder.label.setText(tags.get(position).getmMyTagName());
        // Both branches set icon and color, so a recycled row never keeps the previous tag's
        // state.
        if (tags.get(position).isChecked()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setTextColor(resources.getColor(R.color.w1));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.label.setTextColor(resources.getColor(R.color.w2));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }
}
