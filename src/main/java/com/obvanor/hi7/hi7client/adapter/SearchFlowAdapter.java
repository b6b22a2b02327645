/*
 * Lists search results from a feed. Each row shows an avatar, nickname, time, the message text
 * with the search key coloured, and an optional grid of attached images. setDataSource has to run
 * before the list asks for a count, because the backing list starts out null. Each result keeps
 * its own image-grid adapter, so rows that are shown again reuse it.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.SearchFlowElement;

import java.util.ArrayList;
import java.util.Date;

public class SearchFlowAdapter extends ImageBaseAdapter {
    private ArrayList<SearchFlowElement> dataArr;
    private Context mContext;
    /**
     * When this is 1, the list is capped at three rows as a short preview; any other value shows
     * every result.
     */
    private int type;
    private int phoneWidth;
    private String searchKey;

    public SearchFlowAdapter(Context c, int width, String key, int type) {
       super(c);
        this.mContext = c;
        this.phoneWidth = width;
        this.searchKey = key;
        this.type = type;
    }

    public void setDataSource(ArrayList<SearchFlowElement> sh) {
        this.dataArr = sh;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 7 results with type 1 gives 3 rows, and 2 results gives 2 rows.
        return (type == 1 ? (dataArr.size() > 3 ? 3 : dataArr.size()) : dataArr.size());
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the holder only when the recycled view carries one; otherwise a new row is
        // inflated against the parent.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_flow, parent, false);
            holder.mFlowIcon = (ImageView) convertView.findViewById(R.id.item_search_flow_icon);
            holder.mFlowName = (TextView) convertView.findViewById(R.id.item_search_flow_name);
            holder.mFlowTime = (TextView) convertView.findViewById(R.id.item_search_flow_time);
            holder.mFlowMessage = (TextView) convertView.findViewById(R.id.item_search_flow_message);
            holder.mFlowPhoto = (UnScrollGridView) convertView.findViewById(R.id.item_search_flow_grid);
            convertView.setTag(holder);
        }

        SearchFlowElement bel = dataArr.get(position);
        // With no avatar path, a built-in icon is shown instead of loading from the image host.
        if (bel.headImg != null) {
            ImageLoader.getInstance()
                    .displayImage(ConnectionManager.IMG_SERVER_HOST + bel.headImg, holder.mFlowIcon, options, animateFirstListener);
        } else {
            holder.mFlowIcon.setImageResource(R.mipmap.icon_system);
        }

        holder.mFlowName.setText(bel.nickName);
        // createTime must be a numeric string of milliseconds since the epoch; other text makes
        // parseLong throw.
        Date date = new Date(Long.parseLong(bel.createTime));
        holder.mFlowTime.setText(DateUtil.toCustomString(date));

        // Every exact occurrence of the key in the content is wrapped in a coloured font tag. For
        // example, key "cat" in "a cat" becomes "a <font color='#7592d2'>cat</font>". The whole
        // content is then parsed as HTML.
        String htmlSearchKey = "<font color='#7592d2'>" + searchKey + "</font>";
        holder.mFlowMessage.setText(Html.fromHtml(bel.content.replace(searchKey, htmlSearchKey)));

        // Rows with no image URLs hide the grid completely instead of showing an empty one.
        if (bel.urlsArr.size() != 0) {
            if (bel.imgAdapter == null) {
                bel.imgAdapter = new SearchFlowGridAdapter(bel.urlsArr, mContext, phoneWidth);
            }
            holder.mFlowPhoto.setVisibility(View.VISIBLE);
            holder.mFlowPhoto.setAdapter(bel.imgAdapter);
        } else {
            holder.mFlowPhoto.setVisibility(View.GONE);
        }
        // The grid is made non-clickable and disabled so it does not react to presses on its own
        // images.
        holder.mFlowPhoto.setClickable(false);
        holder.mFlowPhoto.setPressed(false);
        holder.mFlowPhoto.setEnabled(false);
        return convertView;
    }

    private class ViewHolder {
        ImageView mFlowIcon;
        TextView mFlowName, mFlowTime, mFlowMessage;
        UnScrollGridView mFlowPhoto;
    }
}
