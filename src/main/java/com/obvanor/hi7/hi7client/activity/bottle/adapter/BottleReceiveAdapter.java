/*
 * Lists received bottles as a paged RecyclerView on top of LoadMoreAdapter, with one layout for
 * data rows beside the base's load-more row. Callers fill and empty the public items list through
 * addItems and clearItems, which do not notify the adapter. Each row is bound from a Bottle. Its
 * open date decides whether the message is shown or the sealed bottle with its opening time, and a
 * tap opens the detail screen only for an opened bottle.
 */
package com.obvanor.hi7.hi7client.activity.bottle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class BottleReceiveAdapter extends LoadMoreAdapter {
    /**
     * Positions given to bindDataViewHolder index straight into this list, so it must match what
     * the RecyclerView was last told.
     */
    public List<Bottle> items=new ArrayList<>();
    private Context context;

    public BottleReceiveAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context=context;
    }
    public void addItems(List<Bottle> moreItems){
        items.addAll(moreItems);
    }
    public void clearItems(){
        items.clear();
    }
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so inflate does not apply the root's layout attributes;
        // viewType is ignored because data rows have only one layout.
        return new ReceiveViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bottle_receive,null));
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected int getDataViewType(int position) {
        // Every data row shares type 0, and the load-more footer uses 1 so the two get separate
        // holders.
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against binding while the list is empty.
        if(items.size()>0) {
            final Bottle bottle=items.get(position);
            ReceiveViewHolder receiveHolder=(ReceiveViewHolder)holder;
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(bottle.getHeadImg()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(receiveHolder.headImage);

            // The creation date used below must have at least three characters, or substring
            // throws.
            receiveHolder.nickNameView.setText(bottle.getNickName());
            receiveHolder.contentView.setText(bottle.getMsg());
            // drop the last three characters of the creation date
            receiveHolder.sendTimeView.setText(bottle.getCreateDate().substring(0,bottle.getCreateDate().length() - 3)+" 发出");
            // an open date of "-1" marks an already opened bottle
            if(bottle.getOpenDateF().equals("-1")){
                // An opened bottle shows its message and hides the bottle image and the
                // opening-time row.
                receiveHolder.bottleImage.setVisibility(View.GONE);
                receiveHolder.openLayout.setVisibility(View.GONE);
                receiveHolder.contentView.setVisibility(View.VISIBLE);
            }else{
                // A sealed bottle shows the bottle image and its opening date with a suffix, and
                // hides the message.
                receiveHolder.openLayout.setVisibility(View.VISIBLE);
                receiveHolder.bottleImage.setVisibility(View.VISIBLE);
                receiveHolder.contentView.setVisibility(View.GONE);
                receiveHolder.openTimeView.setText(bottle.getOpenDateF()+"开启");
            }
            // The tap checks the open date again when tapped: an opened bottle is passed under
            // "entity" to the detail screen, and a sealed one shows the bottle_027 toast.
            receiveHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(bottle.getOpenDateF().equals("-1")){
                        Intent intent=new Intent();
                        intent.putExtra("entity",bottle);
                        ActivityManager.getActivityManager().startWithAction(".activity.bottle.BottleDetail",intent);
                    }else{
                        ToastHelper.showToast(R.string.bottle_027);
                    }
                }
            });
        }
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values on them.
     */
    class ReceiveViewHolder extends RecyclerView.ViewHolder{
        TextView nickNameView,sendTimeView,openTimeView,contentView;
        CircleImageView headImage;
        ImageView bottleImage;
        LinearLayout openLayout;
        public ReceiveViewHolder(View itemView) {
            super(itemView);
            nickNameView=(TextView)itemView.findViewById(R.id.tv_bottle_receive_nickName);
            sendTimeView=(TextView)itemView.findViewById(R.id.tv_bottle_receive_sendTime);
            openTimeView=(TextView)itemView.findViewById(R.id.tv_bottle_receive_openTime);
            contentView=(TextView)itemView.findViewById(R.id.tv_bottle_receive_content);
            headImage=(CircleImageView) itemView.findViewById(R.id.img_bottle_receive_head);
            bottleImage=(ImageView)itemView.findViewById(R.id.img_bottle);
            openLayout=(LinearLayout)itemView.findViewById(R.id.ll_bottle_receive_open);
        }
    }
}
