/*
 * Lists users found by a search, each with an avatar, nickname and mood line. Data comes in either
 * from a map, whose values are copied into the adapter's own list, or from a list that the adapter
 * then uses directly. addItems appends further results and refreshes. The constructor sets a
 * rounded display option from a dimension resource before any image is loaded.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;
import com.obvanor.hi7.hi7client.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchUserAdapter extends ImageBaseAdapter {
    private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
    private LayoutInflater inflater;

    /**
     * Public paging state kept on the adapter for its callers.
     */
    public boolean isloading = false;
    public int nowPage = 1;
    public int curPage = 1;
    public int size = 10;

    public SearchUserAdapter(Context c) {
        super(c);
        this.inflater = LayoutInflater.from(c);
        // Converts the bubble_size dimension with dip2px and hands half of it, cut to an int, to
        // initDisplayImageOption.
        float radiu = BitmapUtil.dip2px(c, c.getResources().getDimension(R.dimen.bubble_size));
        initDisplayImageOption((int) radiu / 2);
    }

    /**
     * Clears the list currently held and refills it with the map's values. The order follows the
     * map's iteration order, not any sort. After the list overload has been used, the list cleared
     * here is the caller's own list.
     */
    public void setDataSource(HashMap<String, UserElement> hash) {
        this.dataArr.clear();
        Iterator<Map.Entry<String, UserElement>> iterator = hash.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UserElement> entry = iterator.next();
            UserElement el = entry.getValue();
            this.dataArr.add(el);
        }
        notifyDataSetChanged();
    }

    public void setDataSource(ArrayList<UserElement> arr) {
        // Keeps the caller's list itself instead of a copy, so addItems and the map overload then
        // change that list.
        this.dataArr = arr;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<UserElement> items) {
        // Appends after the current rows, for loading the next page of results.
        this.dataArr.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycles any non-null view and assumes it carries this adapter's holder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_near_user, null);
            holder.userImg = (ImageView) convertView.findViewById(R.id.item_near_user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.item_near_user_nickname);
            holder.userExtra = (TextView) convertView.findViewById(R.id.item_near_user_extra);
            holder.userSignature = (TextView) convertView.findViewById(R.id.item_near_user_signature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserElement el = dataArr.get(position);
        holder.userName.setText(el.nickName);
        // An empty or missing mood shows a fixed placeholder sentence.
        if (StringTools.isNull(el.userMood)) {
            holder.userSignature.setText("该用户很懒，什么也没有留下~");
        } else {
            holder.userSignature.setText(el.userMood);
        }
        // The extra line from the shared row layout is always hidden in search results.
        holder.userExtra.setVisibility(View.GONE);
        // A blank avatar path shows the built-in icon instead of requesting a URL made of the host
        // alone.
        if (StringTools.isNull(el.headImg)) {
            holder.userImg.setImageResource(R.mipmap.icon_system);
        } else {

            ImageLoader.getInstance()
                    .displayImage(ConnectionManager.IMG_SERVER_HOST + el.headImg, holder.userImg, options, animateFirstListener);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView userName, userExtra, userSignature;
        ImageView userImg;
    }
}
