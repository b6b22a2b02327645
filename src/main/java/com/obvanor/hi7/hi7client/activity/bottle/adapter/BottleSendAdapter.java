/*
 * Renders sent bottles in a RecyclerView, with the load-more footer handled by LoadMoreAdapter.
 * Callers fill the shared items list through addItems or empty it with clear. createDataViewHolder
 * inflates item_bottle_send into a SendViewHolder, and bindDataViewHolder fills that holder from
 * the Bottle at the same position. Taps on the row or the comment area start the BottleDetail
 * action with the Bottle under the "entity" extra, while a tap on the send area asks BottleActions
 * to apply operation "1" to that bottle's id.
 */
package com.obvanor.hi7.hi7client.activity.bottle.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

public class BottleSendAdapter extends LoadMoreAdapter {

    public BottleSendAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
    }

    /**
     * Read by position during binding; neither addItems nor clear notifies the RecyclerView, so
     * changes show only after the caller notifies the adapter.
     */
    public List<Bottle> items = new ArrayList<>();
    private Context context;
    /**
     * Appends in the given order and keeps duplicates; a null list makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<Bottle> cateToppingEntities) {

        items.addAll(cateToppingEntities);
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the root of item_bottle_send are not
        // applied.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_bottle_send, null);
        return new SendViewHolder(view);

    }

    public void clear() {
        items.clear();

    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding is skipped while items is empty; otherwise position must be below items.size()
        // or get throws IndexOutOfBoundsException.
        if (this.items.size()>0) {
            final Bottle bottle=this.items.get(position);
            SendViewHolder sendViewHolder = (SendViewHolder) viewHolder;
            sendViewHolder.nickNameView.setText("好友");
            // Any share type other than 2, 3 or 4, including the unset default 0, loads headImg
            // through Glide with default_avatar as placeholder and error image. That branch also
            // sets isOpen to "1" on the Bottle held in items, so the isOpen check below takes the
            // opened branch for such bottles on this and every later bind.
            if(bottle.getShareType()==2){
                sendViewHolder.headView.setImageResource(R.drawable.ic_share_qq);
            }else if(bottle.getShareType()==3){
                sendViewHolder.headView.setImageResource(R.drawable.ic_share_wechat);
            }else if(bottle.getShareType()==4){
                sendViewHolder.headView.setImageResource(R.drawable.ic_share_sms);
            }else {
                Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(bottle.getHeadImg()))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar).into(sendViewHolder.headView);
                bottle.setIsOpen("1");
            }

            sendViewHolder.contentView.setText(bottle.getMsg());

            // Drops the last three characters of createDate before appending the sent suffix, so a
            // 19-character value shows its first 16; a null value, or one shorter than three
            // characters, makes this line throw.
            sendViewHolder.timeView.setText(bottle.getCreateDate().substring(0,bottle.getCreateDate().length()-3)+" 发出");

            // An openDateF of "-1" shows the closed label, and any other value is followed by the
            // opening suffix; a null openDateF throws NullPointerException here.
            if (bottle.getOpenDateF().equals("-1")) {
                sendViewHolder.openTimeView.setText("已关闭");
            }else{
                sendViewHolder.openTimeView.setText(bottle.getOpenDateF()+"开启");
            }

            sendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("entity",bottle);
                    ActivityManager.getActivityManager().startWithAction(".activity.bottle.BottleDetail", intent);
                }
            });


            // The isOpen block below runs after this and can override it: an opened bottle always
            // shows the comment area, while an unopened one keeps what isPub chose.
            if (bottle.getIsPub().equals("1")) {
                sendViewHolder.commentLayout.setVisibility(View.VISIBLE);
                sendViewHolder.sendLayout.setVisibility(View.GONE);
            }else{
                sendViewHolder.sendLayout.setVisibility(View.VISIBLE);
                sendViewHolder.commentLayout.setVisibility(View.GONE);
            }

            // Both branches set the state text, colour and tag background on every bind, because
            // holders are reused across positions and a skipped branch would leave the previous
            // row's look in place. newDrawable gives each bind its own Drawable from the saved
            // constant state.
            if (bottle.getIsOpen().equals("1")) {
                sendViewHolder.commentLayout.setVisibility(View.VISIBLE);
                sendViewHolder.sendLayout.setVisibility(View.GONE);
                // The opened branch restores the state text and colours the row was inflated with.
                sendViewHolder.openStateView.setText(sendViewHolder.openStateText);
                sendViewHolder.openStateView.setTextColor(sendViewHolder.openStateColors);
                sendViewHolder.openTag.setBackgroundDrawable(sendViewHolder.openTagBackground == null
                        ? null : sendViewHolder.openTagBackground.newDrawable());
            }else {
                // The unopened branch sets its own state text and colours.
                sendViewHolder.openStateView.setText("未领取");
                sendViewHolder.openStateView.setTextColor(0xffff7b82);
                sendViewHolder.openTag.setBackgroundColor(0xffff7b82);
            }

            // Tapping the row opens the same BottleDetail action as a tap on the comment area.
            sendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("entity",bottle);
                    ActivityManager.getActivityManager().startWithAction(
                            ".activity.bottle.BottleDetail", intent);
                }
            });

            sendViewHolder.sendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the bottle's id and the fixed operation "1" are passed; this row is not
                    // rebound here afterwards.
                    BottleActions.getInstance().applyBottleOperation(bottle.getTId(), "1");
                }
            });
            sendViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("entity",bottle);
                    ActivityManager.getActivityManager().startWithAction(".activity.bottle.BottleDetail", intent);
                }
            });

        }
    }

    /**
     * Looks up each row view once and keeps the state text, text colours and tag background as
     * inflated, so bindDataViewHolder can restore them for opened bottles.
     */
    class SendViewHolder extends RecyclerView.ViewHolder {

        TextView nickNameView;
        TextView timeView;
        TextView openTimeView;
        View openTag;
        TextView openStateView;
        TextView timeTextView;
        TextView contentView;
        CircleImageView headView;
        LinearLayout commentLayout,sendLayout;
        CharSequence openStateText;
        ColorStateList openStateColors;
        Drawable.ConstantState openTagBackground;

        public SendViewHolder(View itemView) {
            super(itemView);
            nickNameView= (TextView)itemView.findViewById(R.id.tv_bottle_send_nickName);
            timeView= (TextView)itemView.findViewById(R.id.tv_bottle_send_time);
            openTimeView= (TextView)itemView.findViewById(R.id.tv_bottle_send_opentime);
            openTag= itemView.findViewById(R.id.open_tag);
            openStateView= (TextView)itemView.findViewById(R.id.tv_bottle_send_isopen);
            timeTextView= (TextView)itemView.findViewById(R.id.tv_bottle_send_time);
            contentView= (TextView)itemView.findViewById(R.id.tv_bottle_send_content);
            headView= (CircleImageView)itemView.findViewById(R.id.img_bottle_send_head);
            commentLayout= (LinearLayout)itemView.findViewById(R.id.ll_bottle_comment);
            sendLayout= (LinearLayout)itemView.findViewById(R.id.ll_bottle_send);
            // Captured in the constructor, before any bind has changed the views, so they hold the
            // values from item_bottle_send.
            openStateText = openStateView.getText();
            openStateColors = openStateView.getTextColors();
            Drawable openTagDrawable = openTag.getBackground();
            // With no background the saved state is null, and the opened branch then clears the
            // tag's background.
            openTagBackground = openTagDrawable == null ? null : openTagDrawable.getConstantState();
        }
    }
}
