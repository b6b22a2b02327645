/*
 * Turns the musics list owned by AddEditMusicActivity into ListView rows showing each name with a
 * check icon and colour for its checked state. The list is held by reference, so the activity
 * edits it and then calls notifyDataSetChanged. Recycled rows carry their views in a
 * MusicItemHolder tag.
 */
package com.obvanor.hi7.hi7client.activity.information.music;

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

public class MusicSelectAdapter extends BaseAdapter {
    private List<MusicEntity> musics;
    private LayoutInflater inflater;
    private Resources resources;

    public MusicSelectAdapter(List<MusicEntity> musics, Context context) {
        // Kept by reference; getCount and getView always read the live list.
        this.musics = musics;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int i) {
        return musics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position serves as the id, so ids shift when entries are inserted at the top.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MusicItemHolder holder;
        // A row is inflated only when none is offered for reuse; the holder tag avoids repeating
        // findViewById.
        if (view == null) {
            holder = new MusicItemHolder();
            view = inflater.inflate(R.layout.item_information_book, viewGroup, false);
            holder.nameText = (TextView) view.findViewById(R.id.edit_infor_book_check);
            holder.checkIcon = (ImageView) view.findViewById(R.id.edit_infor_book_check_icon);
            view.setTag(holder);
        } else {
            holder = (MusicItemHolder) view.getTag();
        }
        holder.nameText.setText(musics.get(position).getmMusicName());
        // Both branches set icon and colour, so recycled rows never show a stale checked state.
        if (musics.get(position).isChecked()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(resources.getColor(R.color.w1));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(resources.getColor(R.color.w2));
        }
        return view;
    }

    static class MusicItemHolder {
        TextView nameText;
        ImageView checkIcon;
    }
}
