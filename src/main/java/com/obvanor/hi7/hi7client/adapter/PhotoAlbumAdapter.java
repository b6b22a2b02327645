/*
 * Shows a list of photo groups, where each row has a header text and a non-scrolling grid of that
 * group's photos. getView takes the group's first real photo date for the header. Each group keeps
 * its own PhotoAdapter, so the grid always gets the same adapter for that group. The two item
 * listeners are attached to a grid only when the row view is first built, so setListener must be
 * called before the list first asks for views.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravobex.studio.ui.view.UnScrollGridView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.ucenter.PhotoAlbumActivity;
import com.obvanor.hi7.hi7client.ui.elements.PhotoAlbumElement;
import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {
    private ArrayList<PhotoAlbumElement> datas;
    public boolean isloading = false;
    public int nowPage = 1;
    public int curPage = 1;
    public int size = 600;
    private Context context;
    private AdapterView.OnItemLongClickListener listener;
    private AdapterView.OnItemClickListener listener2;

    public PhotoAlbumAdapter(Context context, ArrayList<PhotoAlbumElement> datas) {
        this.context = context;
        this.datas = datas;
    }
    /**
     * Stored for rows built from now on; grids already built keep whatever listeners they were
     * given.
     */
    public void setListener(AdapterView.OnItemLongClickListener listener, AdapterView.OnItemClickListener listener2) {
        this.listener = listener;
        this.listener2 = listener2;
    }
    public void setDatas(ArrayList<PhotoAlbumElement> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no holder tag is treated like a missing view, so a new row is
        // inflated and wired.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_photo_album, null);
            holder.dateTv = (TextView) convertView.findViewById(R.id.item_ci_name);
            holder.gridView = (UnScrollGridView) convertView.findViewById(R.id.item_ci_grid);
            holder.gridView.setOnItemLongClickListener(listener);
            holder.gridView.setOnItemClickListener(listener2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoAlbumElement pe = datas.get(position);
        // A group whose first entry has a null date already carries a leading placeholder, so the
        // header date is read from the next entry instead.
        boolean placed = pe.arr.get(0).date == null;
        // Shows the two characters at indexes 5 and 6 of that date, so the date string must be at
        // least 7 characters long or substring throws.
        holder.dateTv.setText(pe.arr.get(placed ? 1 : 0).date.substring(5, 7));
        if (context instanceof PhotoAlbumActivity) {
            // Only the first group, and only inside PhotoAlbumActivity, gets a blank PhotoElement
            // put in front. Later binds skip this because of the null-date check above, which
            // relies on the inserted entry having a null date.
            if (position == 0 && !placed) {
                pe.arr.add(0, new PhotoElement());
            }
        }
        // The grid adapter is cached on the group element, so scrolling rows back into view reuses
        // it instead of rebuilding the photo list.
        if (pe.adapter == null) {
            pe.adapter = new PhotoAdapter(context, pe.arr);
            holder.gridView.setAdapter(pe.adapter);
        } else {
            holder.gridView.setAdapter(pe.adapter);
        }

        // Refreshes the grid in case a placeholder was just inserted into the group's list.
        pe.adapter.notifyDataSetChanged();
        // The grid is tagged with the group index, so the shared grid listeners can tell which
        // group a tapped photo belongs to.
        holder.gridView.setTag(position);

        return convertView;
    }

    private class ViewHolder {
        TextView dateTv;
        UnScrollGridView gridView;
    }

}
