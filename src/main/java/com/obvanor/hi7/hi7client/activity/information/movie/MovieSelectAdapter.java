/*
 * Turns the movies list owned by AddEditMovieActivity into ListView rows showing each name with a
 * check icon and colour for its checked state. It keeps a reference to the caller's list rather
 * than a copy, so the activity edits the list and then calls notifyDataSetChanged. Recycled rows
 * carry their views in a MovieItemHolder tag.
 */
package com.obvanor.hi7.hi7client.activity.information.movie;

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

public class MovieSelectAdapter extends BaseAdapter {
    private List<MovieEntity> movies;
    private LayoutInflater inflater;
    private Resources resources;

    public MovieSelectAdapter(List<MovieEntity> movieEntities, Context context) {
        // Kept by reference; getCount and getView always read the live list.
        this.movies = movieEntities;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int i) {
        return movies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids shift whenever entries are inserted at the top.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MovieItemHolder holder;
        // A row is inflated only when ListView has none to recycle; the holder tag avoids
        // repeating findViewById.
        if (view == null) {
            holder = new MovieItemHolder();
            view = inflater.inflate(R.layout.item_information_book, viewGroup, false);
            holder.nameText = (TextView) view.findViewById(R.id.edit_infor_book_check);
            holder.checkIcon = (ImageView) view.findViewById(R.id.edit_infor_book_check_icon);
            view.setTag(holder);
        } else {
            holder = (MovieItemHolder) view.getTag();
        }
        holder.nameText.setText(movies.get(position).getmMovieName());
        // Both branches set icon and colour, so a recycled row never keeps the previous entry's
        // look.
        if (movies.get(position).isChecked()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(resources.getColor(R.color.w1));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(resources.getColor(R.color.w2));
        }
        return view;
    }

    static class MovieItemHolder {
        TextView nameText;
        ImageView checkIcon;
    }
}
