/*
 * Backs a list or grid of the user's head images. Each entry is an image key that is resolved to a
 * URL and loaded with Glide into a rounded view, with the default avatar shown while it loads and
 * if it fails.
 */
package com.obvanor.hi7.hi7client.activity.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.RoundImageView;

import java.util.List;

public class MyHeadAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<String> items;
    Context context;
    public MyHeadAdapter(Context context,List<String> items) {
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids aren't stable across list changes.
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is ignored, so rows are never reused.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView= inflater.inflate(R.layout.item_my_information_head,parent,false);
        RoundImageView roundImageView=convertView.findViewById(R.id.my_information_head_iv);
        String imageKey = items.get(position);
        // A leading slash is stripped; "/a/b.jpg" becomes "a/b.jpg" before the URL is built.
        if (imageKey.startsWith("/"))
            imageKey = imageKey.substring(1);
        // The signature ties Glide's cache entry to the key string, so images with different keys
        // are cached apart.
        Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(imageKey)).
                placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).  signature(new com.bumptech.glide.signature.StringSignature(imageKey)).
                into(roundImageView);
        return convertView;
    }
}
