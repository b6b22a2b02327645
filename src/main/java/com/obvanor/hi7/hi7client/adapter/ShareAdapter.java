/*
 * Fills the grid of share targets, where each entry is a map holding an icon resource and a name.
 * Every button uses this adapter as its click listener. The click handler reads the name back from
 * the button's tag and passes it on with the view to the ShareOnClickListener given in the
 * constructor. If no listener is set, taps do nothing.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分享pop的GridView的适配器
 */
public class ShareAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Each map must hold an Integer under "image" and a String under "name"; any other type makes
     * the casts in getView and onClick throw.
     */
    private ArrayList<Map<String, Object>> mData = null;
    private ShareOnClickListener mOnClickListener = null;

    public ShareAdapter(Context context, LayoutInflater inflater, ArrayList<Map<String, Object>> data, ShareOnClickListener onClickListener) {
        mContext = context;
        mInflater = inflater;
        mData = data;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareAdapterHolder holder = null;

        if (convertView == null) {
            View root = mInflater.inflate(R.layout.item_share_grid, parent, false);
            convertView = root;
            holder = new ShareAdapterHolder();
            holder.root = root;
            holder.imageButton = (ImageButton) root.findViewById(R.id.share_grid_img);
            holder.name = (TextView) root.findViewById(R.id.share_grid_txt);
            convertView.setTag(holder);
        } else {
            holder = (com.obvanor.hi7.hi7client.adapter.ShareAdapter.ShareAdapterHolder) convertView.getTag();
        }

        Map<String,Object> oneData = mData.get(position);
        holder.imageButton.setImageResource((Integer) oneData.get("image"));
        // The name is stored on the button so the shared onClick can tell which target was tapped.
        holder.imageButton.setTag(oneData.get("name"));
        holder.name.setText((String) oneData.get("name"));
        holder.imageButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is the only link back to the tapped entry.
        String name = (String)v.getTag();
        if(mOnClickListener != null) {
            mOnClickListener.onClick(v, name);
        }
    }

    private class ShareAdapterHolder {
        public View root = null;
        public ImageButton imageButton = null;
        public TextView name = null;
    }

    /**
     * Called with the tapped button and the entry's "name" value.
     */
    public static interface ShareOnClickListener {
        public void onClick(View v, String name);
    }
}
