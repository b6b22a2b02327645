package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.PhotoElement;

import java.util.ArrayList;

/**
 * 照片墙的格子：用户的照片，其后以“添加”格（photoType 为 "1"）补满 9 格。每格的 item_image 以
 * 其 PhotoElement 为 tag。拖动换位后 exSort 为 true 并通知监听器；第一张（头像）变化时 exHead 为 true。
 */
public class IconDragAdapter extends BaseAdapter {
    public interface OnSortListener {
        void sort();
    }

    private static final int MAX = 9;
    private final Context context;
    public ArrayList<PhotoElement> list;
    public boolean exHead;
    public boolean exSort;
    private int width;
    private OnSortListener sortListener;

    public IconDragAdapter(Context context, ArrayList<PhotoElement> list) {
        this.context = context;
        this.list = list;
        fill();
    }

    private void fill() {
        for (int i = list.size() - 1; i >= 0; i--) {
            if ("1".equals(list.get(i).photoType)) {
                list.remove(i);
            }
        }
        while (list.size() < MAX) {
            PhotoElement add = new PhotoElement();
            add.photoType = "1";
            list.add(add);
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSortListener(OnSortListener listener) {
        sortListener = listener;
    }

    public void removeItem(PhotoElement el) {
        list.remove(el);
        fill();
        notifyDataSetChanged();
    }

    /** 新照片放在第一个“添加”格的位置 */
    public void addDatas(PhotoElement el) {
        int at = 0;
        while (at < list.size() && !"1".equals(list.get(at).photoType)) {
            at++;
        }
        list.add(at, el);
        if (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        notifyDataSetChanged();
    }

    /** 把 from 格的照片移到 to 格；“添加”格不参与 */
    public void reorderItems(int from, int to) {
        if (from == to || "1".equals(list.get(from).photoType) || "1".equals(list.get(to).photoType)) {
            return;
        }
        list.add(to, list.remove(from));
        if (from == 0 || to == 0) {
            exHead = true;
        }
        exSort = true;
        notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.sort();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.ov_item_photo, null);
        view.setLayoutParams(new AbsListView.LayoutParams(width / 4, width / 4));
        ImageView image = (ImageView) view.findViewById(R.id.item_image);
        PhotoElement el = list.get(position);
        image.setTag(el);
        if ("1".equals(el.photoType)) {
            image.setImageResource(R.drawable.ov_photo_add);
        } else {
            image.setImageResource(R.drawable.ov_photo);
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.photoPreviewUrl, image);
        }
        return view;
    }
}
