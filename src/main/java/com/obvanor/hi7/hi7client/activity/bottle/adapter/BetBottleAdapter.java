/*
 * Shows a paged list of bets in a RecyclerView on top of LoadMoreAdapter, which reaches the data
 * through the overridden count, view-type, create and bind hooks. The owner fills and empties the
 * public items list through addItems and clearItems, and neither of them notifies the adapter, so
 * the caller must trigger the refresh. bindDataViewHolder picks each row's look from two fields of
 * the item, the end time and the status. It also wires three taps: the row opens the bet detail
 * screen, and the two action areas call BottleActions and, on success, update both the visible row
 * and the stored item so that later binds show the same thing.
 */
package com.obvanor.hi7.hi7client.activity.bottle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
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
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.List;

public class BetBottleAdapter extends LoadMoreAdapter {
    /**
     * Positions given to bindDataViewHolder index straight into this list, so its contents must
     * match what the RecyclerView was last told about.
     */
    public List<BottleDetail>items=new ArrayList<>();
    /**
     * Kept for inflating rows and for reading strings and colors during bind.
     */
    private Context context;

    public BetBottleAdapter(Context context,RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context=context;
    }
    public void addItems(List<BottleDetail> moreItems){
        items.addAll(moreItems);
    }
    public void clearItems(){
        items.clear();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so inflate does not apply the root's layout attributes.
        // viewType is ignored because data rows have only one layout.
        return new BetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bottle_bet,null));
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected int getDataViewType(int position) {
        // Every data row shares type 0.
        return 0;
    }

    @Override
    public int getLoadMoreViewType() {
        // Differs from the data type 0 so the footer and data rows get separate holders.
        return 1;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against binding while the list is empty.
        if(items.size()>0) {
            final BottleDetail bet=items.get(position);
            final BetViewHolder viewHolder=(BetViewHolder)holder;
            Glide.with(Application.getInstance())
                    .load(BusinessRequest.resolveImageUrl(bet.getHeadImg()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(viewHolder.headImage);
            viewHolder.nickNameView.setText(bet.getNickName());
            viewHolder.betContentView.setText(bet.getMsg());
            viewHolder.betTitleView.setText(context.getString(R.string.bottle_011,bet.getAgreeNum()));
            viewHolder.betCountView.setText(context.getString(R.string.bottle_012,bet.getDisagreeNum()));
            // Both action areas are re-enabled first because holders are recycled and the branches
            // below disable them; without this a row could stay locked from the item it showed
            // before.
            viewHolder.likeLayout.setEnabled(true);
            viewHolder.enableLayout.setEnabled(true);
            // an end time of "-1" marks a finished bet
            if(bet.getEndTimeF().equals("-1")){
                // A finished bet always shows the end area instead of the enable area and disables
                // all three areas; the status then only chooses icons and colors.
                viewHolder.endLayout.setVisibility(View.VISIBLE);
                viewHolder.enableLayout.setVisibility(View.GONE);
                viewHolder.endLayout.setEnabled(false);
                viewHolder.enableLayout.setEnabled(false);
                viewHolder.likeLayout.setEnabled(false);
                viewHolder.betTitleView.setTextColor(context.getResources().getColor(R.color.w3));
                viewHolder.betCountView.setTextColor(context.getResources().getColor(R.color.w3));
                viewHolder.endTimeView.setText("已结束");
                viewHolder.bottleCountView.setText(context.getString(R.string.bottle_012,bet.getDisagreeNum()));
                // Status 1 is the value the enable-area handler stores and 2 the value the
                // like-area handler stores; any other value gets the neutral icons and a grey
                // title.
                if(bet.getStatus() == 1){
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu2);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan3);
                }else if(bet.getStatus() == 2){
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan4);
                }else{
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan3);
                    viewHolder.betTitleView.setTextColor(context.getResources().getColor(R.color.w3));
                }
            }else{
                // An open bet shows its end time followed by a suffix. The end and like areas
                // start disabled here, and only the last status branch enables them again.
                viewHolder.endTimeView.setText(bet.getEndTimeF()+"结束");
                viewHolder.endLayout.setEnabled(false);
                viewHolder.likeLayout.setEnabled(false);
                // Status 1 keeps the enable area visible but disabled and hides the end area.
                if(bet.getStatus() == 1){
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu2);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan3);
                    viewHolder.betTitleView.setTextColor(context.getResources().getColor(R.color.w3));
                    viewHolder.enableLayout.setEnabled(false);
                    viewHolder.enableLayout.setVisibility(View.VISIBLE);
                    viewHolder.endLayout.setVisibility(View.GONE);
                }else if(bet.getStatus() == 2){
                    // Status 2 swaps in the end area with the disagreement count, the same look
                    // onBetResult gives right after a bet.
                    viewHolder.enableLayout.setVisibility(View.GONE);
                    viewHolder.endLayout.setVisibility(View.VISIBLE);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan2);
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu3);
                    viewHolder.bottleCountView.setText(context.getString(R.string.bottle_012,bet.getDisagreeNum()));
                }else{
                    // Any other status is the only case where both actions stay usable: the end
                    // and like areas are enabled, the enable area is shown and the title uses c7.
                    viewHolder.endLayout.setEnabled(true);
                    viewHolder.likeLayout.setEnabled(true);
                    viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu);
                    viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan);
                    viewHolder.enableLayout.setVisibility(View.VISIBLE);
                    viewHolder.endLayout.setVisibility(View.GONE);
                    viewHolder.betTitleView.setTextColor(context.getResources().getColor(R.color.c7));
                }
            }

            // A tap on the row passes the bound item under "entity" to the bet detail screen.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.putExtra("entity",bet);
                    ActivityManager.getActivityManager().startWithAction(".activity.bottle.BetDetail",intent);
                }
            });
            viewHolder.enableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result passed to onSuccess is cast to Boolean, so the callback must
                    // deliver a Boolean for this handler.
                    BottleActions.showToastAndRegisterCallback(bet.getTId(), new DataCallback() {
                        @Override
                        public void onSuccess(@Nullable Object result) {
                            Boolean optionResult=(Boolean)result;
                            onLikeResult(optionResult);
                        }
                        public void onLikeResult(@Nullable Boolean result){
                            // On success the row takes the status-1 look from bind and shows one
                            // more disagreement, e.g. 4 becomes 5. The new count and status 1 are
                            // stored on the item, so a rebind shows the same count and keeps both
                            // actions locked.
                            if(result){
                                viewHolder.likeLayout.setEnabled(false);
                                viewHolder.enableLayout.setEnabled(false);
                                viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan3);
                                viewHolder.betTitleView.setTextColor(context.getResources().getColor(R.color.w3));
                                viewHolder.peopleIcon.setImageResource(R.drawable.dadu_renshu2);
                                bet.setDisagreeNum(bet.getDisagreeNum()+1);
                                viewHolder.betCountView.setText(context.getString(R.string.bottle_012,bet.getDisagreeNum()));
                                bet.setStatus(1);
                            }
                        }
                        // On failure the row and the item stay as they are.
                        @Override
                        public void onFailure(@Nullable Object object) {

                        }
                    });
                }
            });
            viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onSuccess casts its result to Integer and treats it as the new agree count.
                    BottleActions.betOnTopic(bet.getTId(), new DataCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Integer agreeCount=(Integer) result;
                            onBetResult(agreeCount);
                        }
                        // Gives the row the same look as the status-2 branch of an open bet. For
                        // example, a reply of 8 shows 8 in the title and is stored as agreeNum;
                        // status 2 is stored as well, so a rebind keeps the like area disabled.
                        public void onBetResult(Integer agreeCount) {
                            viewHolder.likeLayout.setEnabled(false);
                            viewHolder.enableLayout.setVisibility(View.GONE);
                            viewHolder.endLayout.setVisibility(View.VISIBLE);
                            bet.setAgreeNum(agreeCount.intValue());
                            viewHolder.likeIcon.setImageResource(R.drawable.dadu_dianzan2);
                            viewHolder.betTitleView.setText(context.getString(R.string.bottle_011,agreeCount));
                            viewHolder.bottleCountView.setText(context.getString(R.string.bottle_012,bet.getDisagreeNum()));
                            bet.setStatus(2);
                        }

                        // On failure nothing changes, so the like area stays enabled and can be
                        // tapped again.
                        @Override
                        public void onFailure(Object o) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values on them.
     */
    class BetViewHolder extends RecyclerView.ViewHolder{
        TextView nickNameView,endTimeView,betTitleView,betContentView,betCountView,bottleCountView;
        CircleImageView headImage;
        ImageView likeIcon,peopleIcon,bottleImage;
        LinearLayout likeLayout,endLayout,enableLayout;
        public BetViewHolder(View itemView) {
            super(itemView);
            nickNameView=(TextView)itemView.findViewById(R.id.tv_bottle_bet_nickName);
            endTimeView=(TextView)itemView.findViewById(R.id.tv_bottle_bet_endTime);
            betTitleView=(TextView)itemView.findViewById(R.id.tv_bottle_bet);
            betContentView=(TextView)itemView.findViewById(R.id.tv_bottle_bet_content);
            headImage=(CircleImageView) itemView.findViewById(R.id.img_bottle_end_head);
            betCountView=(TextView)itemView.findViewById(R.id.tv_bottle_bet_count);
            bottleCountView=(TextView)itemView.findViewById(R.id.tv_bottle_count);
            bottleImage=(ImageView) itemView.findViewById(R.id.img_bottle);
            likeIcon=(ImageView)itemView.findViewById(R.id.img_bet_dianzan);
            peopleIcon=(ImageView)itemView.findViewById(R.id.img_bet_renshu);

            likeLayout=(LinearLayout)itemView.findViewById(R.id.ll_bet_zan);
            endLayout=(LinearLayout)itemView.findViewById(R.id.ll_bottle_bet_end);
            enableLayout=(LinearLayout)itemView.findViewById(R.id.ll_bottle_bet_enable);
        }
    }
}
