/*
 * Adapts a list of BookEntity to rows showing the book name plus a check icon. The list is held by
 * reference, so the owner changes it and calls notifyDataSetChanged. getView then reads each
 * entry's checked flag to pick the icon visibility and text colour.
 */
package com.obvanor.hi7.hi7client.activity.information.book.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.book.entity.BookEntity;

import java.util.List;

/**
 * Desc:    书籍适配器
 */

public class BookListAdapter extends BaseAdapter {
    private List<BookEntity> books;
    private LayoutInflater inflater;
    private Resources resources;
    public BookListAdapter(List<BookEntity> books, Context context){
        this.books = books;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row slot, not the book, once entries are
        // inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows carry their ViewHolder in the tag, which avoids repeated findViewById
        // calls.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_information_book, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.edit_infor_book_check);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.edit_infor_book_check_icon);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.nameView.setText(books.get(position).getmBookName());
        // Both branches set the icon and the colour, because a recycled row still shows the
        // previous entry's state: checked rows get the icon and colour w1, others hide it and use
        // w2.
        if (books.get(position).isChecked()){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(resources.getColor(R.color.w1));

        }else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(resources.getColor(R.color.w2));

        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView checkIcon;
    }
}
