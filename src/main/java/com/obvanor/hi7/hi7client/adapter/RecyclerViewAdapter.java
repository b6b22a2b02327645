/*
 * A RecyclerView adapter for a list of productions, with an optional footer row after them.
 * getItemCount and getItemViewType together decide where the footer goes, and onCreateViewHolder
 * picks the layout from that type. onBindViewHolder fills only item rows: it sets up the shared
 * ImageLoader, picks a random bottom background, stores the work id and like state as view tags,
 * writes the counters and loads the cover with Picasso. The click callbacks are attached during
 * binding, so setOnItemClickListener has to be called before rows are bound.
 */
package com.obvanor.hi7.hi7client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.network.ConnectionManager;
import com.obvanor.hi7.hi7client.ui.elements.ProductionsElement;
import com.obvanor.hi7.hi7client.utils.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Turns on the extra footer row; see getItemCount.
     */
    Boolean isAddFooter= false;
    private DisplayImageOptions options;
    private Context context;

    private ArrayList<ProductionsElement> data;
    private RecyclerViewAdapter.OnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(Context context, ArrayList<ProductionsElement> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<ProductionsElement> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not notify the RecyclerView, so the extra footer row shows up only after the next data
     * refresh.
     */
    public void addFooter(Boolean isAddFooter) {
        this.isAddFooter=isAddFooter;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. With 5 items and the footer on, the
        // count is 6.
        if(isAddFooter)
            return data.size() == 0 ? 0 : data.size() + 1;
        return data.size() == 0 ? 0 : data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. With a count of 6, position 5 is the footer and
        // positions 0 to 4 are items.
        if (isAddFooter&&position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_production_list, parent, false);

            return new ItemViewHolder(view);

        } else if(viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            return new FootViewHolder(view);
        } else {
            // Not reached, because getItemViewType only returns the two known types.
            return null;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer rows are left as inflated, with nothing bound.
        if (holder instanceof ItemViewHolder) {
            ImageLoaderConfiguration config = null;
            //通过ImageLoaderConfiguration配置DisplayImageOptions
            com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions =
                    new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                            .cacheInMemory()
                            .cacheOnDisc()
                            .build();
            // Sets memory and disc caching by default, lowers thread priority and runs queued
            // loads newest-first (LIFO). The global ImageLoader singleton is then initialised with
            // this setup.
            config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            ImageLoader.getInstance().init(config);
            options = new DisplayImageOptions.Builder()//
                    .showImageForEmptyUri(R.mipmap.icon)//
                    .showImageOnFail(R.mipmap.icon).cacheInMemory(true) //
                    .build();

            ProductionsElement duitangInfo = data.get(position);
            // Math.random()*10 is cut to 0–9 and then integer-divided by 4. For example, 0.73
            // gives 7, then 1, then dd = 2, so the second bottom shape is used. The colour is
            // chosen again on every bind.
            int dd = (int)(Math.random()*10)/4+1;
             if(dd==1){
                 ((ItemViewHolder) holder).ll_buttom.setBackground(context.getResources().getDrawable(R.drawable.shape_list_buttom1));
             }else if(dd==2){
                 ((ItemViewHolder) holder).ll_buttom.setBackground(context.getResources().getDrawable(R.drawable.shape_list_buttom2));
             }else if(dd==3){
                 ((ItemViewHolder) holder).ll_buttom.setBackground(context.getResources().getDrawable(R.drawable.shape_list_buttom3));
             }else if(dd==4){
                 ((ItemViewHolder) holder).ll_buttom.setBackground(context.getResources().getDrawable(R.drawable.shape_list_buttom4));
             }

            // 暂存工作id
            ((ItemViewHolder) holder).produciton_pic.setTag(duitangInfo.getWorkId());

            // 暂存点赞状态
            ((ItemViewHolder) holder).tv_praise.setTag(duitangInfo.getWorkState()) ;

            // 重新调整图片的高
            ((ItemViewHolder) holder).produciton_pic.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

            ((ItemViewHolder) holder).tv_praise.setText(""+duitangInfo.getWorkLikeNum());
            ((ItemViewHolder) holder).tv_read.setText(""+duitangInfo.getWorkBrowerNum());

            //装载图片
            Picasso.with(context)
                    .load(ConnectionManager.IMG_SERVER_HOST + duitangInfo.getWorkFaceImg())
                    .placeholder(R.mipmap.icon_default_big)
                    .error(R.mipmap.icon_default_big)
                    .into(((ItemViewHolder) holder).produciton_pic);

            if (onItemClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position when the click happens instead of using the bound
                        // position, so rows that moved after binding still report where they are
                        // now.
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemLongClick(holder.itemView, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Looks up its views once per inflated row. Only the fields found here can be used while
     * binding.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView header_pic;
        LinearLayout ll_buttom,hs_item;
        ImageView produciton_pic;
        TextView tv_username,tv_praise,tv_read,tv_pinglun,tv_work_createdate;
        ImageView img_praise,img_pinglun,img_down;


        public ItemViewHolder(View view) {
            super(view);
            header_pic = (SelectableRoundedImageView) view.findViewById(R.id.header_pic);
            ll_buttom = (LinearLayout) view.findViewById(R.id.ll_buttom);
            hs_item = (LinearLayout) view.findViewById(R.id.hs_item);
            produciton_pic = (ImageView) view.findViewById(R.id.produciton_pic);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_praise = (TextView) view.findViewById(R.id.tv_praise);
            tv_read = (TextView) view.findViewById(R.id.tv_read);
            img_praise= (ImageView)view.findViewById(R.id.img_praise);

        }
    }

    /**
     * Holds the footer layout, which has no per-row data.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Receives the row view and its current layout position for taps and long presses on item
     * rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
