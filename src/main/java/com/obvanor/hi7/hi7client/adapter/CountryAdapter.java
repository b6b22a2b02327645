package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.hi7client.country.Country;

import java.util.List;

/**
 * 国家列表的一行：名称与 +区号。
 */
public class CountryAdapter extends BaseAdapter {
    private final Context context;
    private final List<Country> countries;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        Country country = countries.get(position);
        view.setText(context.getString(country.fullNameRes) + "  +" + country.phoneCode);
        return view;
    }
}
