/*
 * Shows one bottle or bet as a header with its comments beneath it, in a RecyclerView driven by
 * LoadMoreAdapter. The type string given at construction fixes the header: "bet" selects the bet
 * header, fed by setBottleDetail, and any other value selects the time-bottle header, fed by
 * setBottle. Position 0 is always the header and comment i sits at position i+1, so the count is
 * the number of comments plus one and the header slot exists even before its data is set. The bet
 * header has the only action here, a bet placed through BottleActions that updates the stored bet
 * and the header's support count.
 */
package com.obvanor.hi7.hi7client.activity.bottle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.bottle.entity.Bottle;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleComment;
import com.obvanor.hi7.hi7client.activity.bottle.entity.BottleDetail;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.BottleActions;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class BottleDetailAdapter extends LoadMoreAdapter {
    public List<BottleComment>comments=new ArrayList<>();
    private Context context;
    /**
     * Compared with equals in create and bind, so it must not be null.
     */
    String type;
    /**
     * Written on each getDataViewType call; it holds only the type computed last.
     */
    int itemType;
    /**
     * Header data for the "bet" type. It is null until setBottleDetail is called, and the header
     * binds nothing while it is null.
     */
    private BottleDetail currentBet;
    /**
     * Header data for the other type; null until setBottle is called.
     */
    private Bottle currentBottle;

    public BottleDetailAdapter(Context context,RecyclerView recyclerView,String type) {
        super(context, recyclerView);
        this.context=context;
        this.type=type;
    }

    public void addComments(List<BottleComment> moreItems){
        // Empty batches are skipped. Neither adding nor clearing notifies the adapter.
        if(moreItems.size()>0){
            comments.addAll(moreItems);
        }

    }
    public void clearComments(){
        comments.clear();
    }
    public void setBottleDetail(BottleDetail betItem){
        // Storing the bet refreshes the whole list, so the header rebinds at once.
        this.currentBet=betItem;
        notifyDataSetChanged();
    }
    public void setBottle(Bottle bottle){
        // Does not notify the adapter, so the time header shows the new bottle only at its next
        // bind.
        this.currentBottle=bottle;
    }
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is the header, chosen by the detail type
        if(viewType == 0){
            if(type.equals("bet")){
                return new BetHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bet_bottle_detail_header,parent,false));
            }else{
                return new TimeHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_time_bottle_detail_header,parent,false));
            }
        }else{
            // Inflated with the parent but not attached, so the root's layout attributes from XML
            // are applied.
            return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_bottle_comment,parent,false));
        }
    }

    @Override
    public int getDataCount() {
        // One extra row for the header; for example, 3 comments give 4 data rows, and an empty
        // list still gives 1.
        return comments.size()+1;
    }

    @Override
    protected int getDataViewType(int position) {
        // Position 0 is the header and every other position is a comment; with the load-more type
        // 2, all three types are distinct.
        if(position == 0){
            itemType=0;
        }else{
            itemType=1;
        }
        return itemType;
    }

    @Override
    public int getLoadMoreViewType() {
        return 2;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position == 0){
            if(type.equals("bet")){
                // This cast holds because createDataViewHolder built a bet header for view type 0
                // whenever type is "bet".
                final BetHeaderViewHolder betHeader=(BetHeaderViewHolder)holder;
                if(currentBet!=null){
                    Glide.with(Application.getInstance())
                            .load(BusinessRequest.resolveImageUrl(currentBet.getHeadImg()))
                            .placeholder(R.drawable.bet_img)
                            .error(R.drawable.bet_img)
                            .into(betHeader.headImage);
                    // Without a head image the title is shown in place of the tip and nickname.
                    if(TextUtils.isEmpty(currentBet.getHeadImg())){
                        betHeader.titleView.setVisibility(View.VISIBLE);
                        betHeader.tipView.setVisibility(View.GONE);
                        betHeader.nickNameView.setVisibility(View.GONE);
                    }else{
                        betHeader.titleView.setVisibility(View.GONE);
                        betHeader.tipView.setVisibility(View.VISIBLE);
                        betHeader.nickNameView.setVisibility(View.VISIBLE);
                        betHeader.nickNameView.setText(currentBet.getNickName());
                    }

                betHeader.contentView.setText(currentBet.getMsg());
                // An ended bet hides the like icon and count. An open bet shows its end time with
                // a suffix and greys or swaps the like icon by status.
                if(currentBet.getEndTimeF().equals("-1")){
                    betHeader.likeIcon.setVisibility(View.GONE);
                    betHeader.likeCountView.setVisibility(View.GONE);
                    betHeader.endTimeView.setText("已结束");
                }else{
                    betHeader.endTimeView.setText(currentBet.getEndTimeF()+"结束");
                    if(currentBet.getStatus() == 1){
                        betHeader.likeCountView.setTextColor(context.getResources().getColor(R.color.w3));
                        betHeader.likeIcon.setImageResource(R.drawable.dadu_dianzan3);
                    }else if(currentBet.getStatus() == 2){
                        betHeader.likeIcon.setImageResource(R.drawable.dadu_dianzan2);
                    }
                }
                // The support and disagree counts are shown in both the ended and the open case.
                betHeader.supportCountView.setText(context.getString(R.string.bottle_013,currentBet.getAgreeNum()));
                betHeader.disagreeCountView.setText(context.getString(R.string.bottle_014,currentBet.getDisagreeNum()));
                    // The listener reads currentBet when tapped, not when bound. It shows one
                    // toast for an ended topic, another for status 1 or 2, and places a bet only
                    // for any other status.
                    betHeader.likeCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(currentBet.getEndTimeF().equals("-1")){
                                ToastHelper.showToast("话题已过期");
                            }else{
                                if(currentBet.getStatus() == 1 || currentBet.getStatus() == 2){
                                    ToastHelper.showToast("你已经对该话题打过赌");
                                }else{
                                    BottleActions.betOnTopic(currentBet.getTId(), new DataCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            Integer agreeCount=(Integer) result;
                                            onBetResult(agreeCount);
                                        }
                                        // For example, a reply of 8 is stored as agreeNum and
                                        // shown in the support count, and the like icon switches
                                        // to the bet-placed image.
                                        public void onBetResult(Integer agreeCount) {
                                            currentBet.setAgreeNum(agreeCount.intValue());
                                            betHeader.likeIcon.setImageResource(R.drawable.dadu_dianzan2);
                                            betHeader.supportCountView.setText(context.getString(R.string.bottle_013,currentBet.getAgreeNum()));

                                        }
                                        // On failure the header stays as it is.
                                        @Override
                                        public void onFailure(Object o) {
                                        }
                                    });
                                }
                            }

                        }
                    });
                }
            }else{
                final TimeHeaderViewHolder timeHeader=(TimeHeaderViewHolder)holder;
                if(currentBottle!=null){
                    // Without a head image the circular view is hidden and the plain avatar view
                    // is shown in its place.
                    if(TextUtils.isEmpty(currentBottle.getHeadImg())){
                        timeHeader.sendHeadImage.setVisibility(View.GONE);
                        timeHeader.avatarView.setVisibility(View.VISIBLE);
                    }else{
                        Glide.with(Application.getInstance())
                                .load(BusinessRequest.resolveImageUrl(currentBottle.getHeadImg()))
                                .placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar)
                                .into(timeHeader.sendHeadImage);
                    }
                timeHeader.contentView.setText(currentBottle.getMsg());
                // The comment count comes from the bottle itself, not from the size of the
                // comments list.
                timeHeader.commentCountView.setText(context.getString(R.string.bottle_004,currentBottle.getCommentNum()));
                // An open date of "-1" shows the opened label; any other value shows the date with
                // a suffix.
                if(currentBottle.getOpenDateF().equals("-1")){
                    timeHeader.openTimeView.setText("已开启");
                }else{
                    timeHeader.openTimeView.setText(currentBottle.getOpenDateF()+"开启");
                }
                }
            }
        }else if(comments.size()!=0){
                CommentViewHolder comment=(CommentViewHolder) holder;
                // The header takes position 0, so each comment sits one place later; position 1
                // reads comments[0].
                comment.nickNameView.setText( comments.get(position - 1).getNoanName());
            comment.contentView.setText( comments.get(position - 1).getContent());
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(comments.get(position - 1).getPhoto()))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(comment.avatarView);
        }
    }

    /**
     * Holds the bet header's views, looked up once when the header is inflated.
     */
    class BetHeaderViewHolder extends RecyclerView.ViewHolder{
        CircleImageView headImage;
        TextView nickNameView,endTimeView,titleView,tipView,likeCountView,disagreeCountView,supportCountView,contentView;
        ImageView likeIcon;
        public BetHeaderViewHolder(View itemView) {
            super(itemView);
            headImage=(CircleImageView)itemView.findViewById(R.id.img_bottle_bet_head_detail);
            nickNameView=(TextView)itemView.findViewById(R.id.tv_bottle_send_nickName);
            titleView=(TextView)itemView.findViewById(R.id.tv_bet_detail_title);
            tipView=(TextView)itemView.findViewById(R.id.tv_bet_tip);
            endTimeView=(TextView)itemView.findViewById(R.id.tv_bottle_endTime);
            contentView=(TextView)itemView.findViewById(R.id.tv_bet_bottle_content);
            likeIcon=(ImageView)itemView.findViewById(R.id.img_bet_zan);
            likeCountView=(TextView)itemView.findViewById(R.id.tv_bet_zan);
            disagreeCountView=(TextView)itemView.findViewById(R.id.tv_disAgreeNum);
            supportCountView=(TextView)itemView.findViewById(R.id.tv_support_count);
        }
    }

    /**
     * Holds the time-bottle header's views, including both avatar views that bind switches
     * between.
     */
    class TimeHeaderViewHolder extends RecyclerView.ViewHolder{
        CircleImageView sendHeadImage;
        ImageView avatarView;
        TextView openTimeView,contentView,commentCountView;
        public TimeHeaderViewHolder(View itemView) {
            super(itemView);
            avatarView=(ImageView)itemView.findViewById(R.id.img_head);
            sendHeadImage=(CircleImageView)itemView.findViewById(R.id.img_bottle_send_head);
            openTimeView=(TextView)itemView.findViewById(R.id.tv_bottle_detail_open_time);
            contentView=(TextView)itemView.findViewById(R.id.tv_detail_bottle_content);
            commentCountView=(TextView)itemView.findViewById(R.id.tv_comment_count);
        }
    }

    /**
     * Holds one comment row's views; the divider is made visible once at creation and not changed
     * during bind.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder{
        TextView nickNameView,contentView;
        CircleImageView avatarView;
        View dividerView;
        public CommentViewHolder(View itemView) {
            super(itemView);
            dividerView=itemView.findViewById(R.id.bottle_divde);
            nickNameView=(TextView)itemView.findViewById(R.id.txt_nickName);
            contentView=(TextView)itemView.findViewById(R.id.txt_content);
            avatarView=(CircleImageView)itemView.findViewById(R.id.img_head);
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
