/*
 * Lists school entries for the profile editor as single text rows. Each row reuses a recycled view
 * through a tag-stored holder and shows the school name, followed by its date in brackets when one
 * exists.
 */
package com.obvanor.hi7.hi7client.activity.information.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.entity.SchoolEntity;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<SchoolEntity> schools;

    public SchoolAdapter(Context context, List<SchoolEntity> schools) {
        this.context = context;
        this.schools = schools;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return schools.size();
    }

    public Object getItem(int position) {
        return schools.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep their holder in the view tag, so only new rows pay for inflation and
     * lookup.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolViewHolder schoolViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_edit_information_school, parent, false);
            schoolViewHolder = new SchoolViewHolder();
            schoolViewHolder.nameView = convertView.findViewById(R.id.edit_information_text);
            convertView.setTag(schoolViewHolder);
        } else {
            schoolViewHolder = (SchoolViewHolder) convertView.getTag();
        }
        SchoolEntity schoolEntity = schools.get(position);
        String name = schoolEntity.getName();
        String date = schoolEntity.getDate();
        // setText runs before any append, so a recycled row never keeps the previous school's
        // date. Name "A" with date "2010" shows "A(2010)".
        schoolViewHolder.nameView.setText(name);
        // A null or empty date shows the name alone.
        if (!TextUtils.isEmpty(date)) {
            schoolViewHolder.nameView.append("(" + date + ")");
        }
        return convertView;
    }

    /**
     * Keeps the single text view lookup done when the row is created.
     */
    static class SchoolViewHolder {
        TextView nameView;
    }


}
