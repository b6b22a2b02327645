/*
 * Shows picked images in a RecyclerView grid with an optional trailing add tile. setItems copies
 * the caller's list. While fewer than maxCount images are held, it appends an empty ImageItem as
 * the add placeholder and sets showAddButton. getItems hands the images back without that
 * placeholder. Each holder renders either an image through the ImagePicker loader or the
 * placeholder, and passes clicks to the listener.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.obvanor.hi7.hi7client.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {

    private List<ImageItem> items;
    private OnItemClickListener listener;
    private Context context;
    private int maxCount;
    private boolean smallStyle;
    private LayoutInflater inflater;
    private boolean showAddButton;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The size is checked before the placeholder is added, so it counts real images only. For
     * example, maxCount 9 with 3 images gives 4 items, the last one being the add tile, while 9
     * images gives 9 items and no tile.
     */
    public void setItems(List<ImageItem> items) {
        this.items = new ArrayList<>(items);
        if (getItemCount() < maxCount) {
            this.items.add(new ImageItem());
            showAddButton = true;
        } else {
            showAddButton = false;
        }

        notifyDataSetChanged();
    }

    public List<ImageItem> getItems() {
        if (showAddButton) {
            // Copies everything but the trailing placeholder into a new list. Without a
            // placeholder, the internal list itself is returned, so edits to the result change the
            // adapter's data.
            return new ArrayList<>(items.subList(0, items.size() - 1));
        }
        return items;
    }

    public ImagePickerAdapter(Context context, List<ImageItem> items,
                              int maxCount, boolean smallStyle) {
        this.context = context;
        this.maxCount = maxCount;
        this.smallStyle = smallStyle;
        this.inflater = LayoutInflater.from(context);
        setItems(items);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (smallStyle) {
            return new ImageViewHolder(inflater.inflate(R.layout.list_item_image_weixin_small, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.list_item_image_weixin, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        /**
         * Index reported to the listener: the item position for an image, or -1 for the add tile.
         */
        private int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(int position) {
            // setOnClickListener also marks the view clickable again, undoing a
            // setClickable(false) left on a recycled holder. Visibility is reset here for the same
            // reason.
            itemView.setOnClickListener(this);
            imageView.setVisibility(View.VISIBLE);
            ImageItem item = items.get(position);
            if (showAddButton && position == getItemCount() - 1) {
                if(!smallStyle){
                    imageView.setImageResource(R.drawable.tongji_tianjia);
                    this.position = -1;
                }else{
                    // A size of 1 means only the placeholder is held, so no image has been picked
                    // yet.
                    if (items.size()==1) {
                        imageView.setImageResource(R.drawable.tongji_zhaopian);
                        this.position = -1;
                    }else {
                        imageView.setVisibility(View.GONE);
                        //cancel click event
                        itemView.setClickable(false);
                    }
                }

            } else {
                // The context is cast to Activity, so the adapter must be built with an Activity.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, item.path, imageView, 0, 0);
                this.position = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
