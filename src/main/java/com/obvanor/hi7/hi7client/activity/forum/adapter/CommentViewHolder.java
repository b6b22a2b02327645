/*
 * Binds one forum comment into a list row: avatar, nickname, floor, time, like count, like icon
 * and message text, where a reply is prefixed with the replied-to user's nickname as a clickable
 * span. Taps go three ways: the avatar and the nickname span open a user profile, the like icon
 * runs toggleLike, and the row itself either calls the ReplyListener or posts a ForumPostEvent.
 * The item field holds the last bound comment, and the row click handlers read it.
 * setReplyListener has to be called before the current account's own comment is tapped, because
 * notifyReply calls the listener with no null check.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumPostEvent;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.anim.BounceInterpolator;
import com.obvanor.hi7.hi7client.callback.ResourceUtils;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private TextView floorView;
    private TextView nickView;
    private TextView timeView;
    private TextView messageView;
    private CircleImageView avatarView;
    private TextView likeCountView;

    private ImageView likeView;


    /**
     * Like-state values as they come from ForumComment.getLikeState; bind also treats an empty
     * state as unliked.
     */
    public static final String STATE_UNLIKED = "0"; // 还没赞过
    public static final String STATE_LIKED = "1"; // 已经赞过

    public CommentViewHolder(View itemView) {
        super(itemView);

        avatarView = (CircleImageView) itemView.findViewById(R.id.civ_commment_icon);
        nickView = (TextView) itemView.findViewById(R.id.tv_commment_nick);
        floorView = (TextView) itemView.findViewById(R.id.tv_floor);
        timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_comment_num);

        likeView = (ImageView) itemView.findViewById(R.id.iv_comment_like);

        messageView = (TextView) itemView.findViewById(R.id.tv_comment_message);
    }

    /**
     * Comment from the latest bind call; the like and row click handlers read it at click time,
     * not at bind time.
     */
    private ForumComment item;

    /**
     * Receives taps on the current account's own comments, with the comment id and the position
     * captured at bind time.
     */
    public interface ReplyListener {
        void onReply(String commentId, int position);
    }

    private ReplyListener replyListener; //回复

    public void bind(@NonNull final ForumComment p, final int position) {
        this.item = p;

        // Only read when p.isReply() is true, so a non-reply comment may have no reply comment.
        ForumComment sup = this.item.getReplyComment();

        if(p.isReply()){
            final String name = sup.getNickName();
            String message = String.format("%s%s: %s", itemView.getContext().getString(R.string.forum_0023), name,  p.getContent());
            final String userId = sup.getUserId() ;
            // The clickable range starts at index 2 and spans the nickname's length, so it covers
            // the nickname only when the forum_0023 prefix is two characters long.
            ResourceUtils.setClickableSpan(messageView, message, ResourceUtils.getColor(R.color.c7), 2, 2+sup.getNickName().length(), new ResourceUtils.OnSpanClickListener() {
                @Override
                public void onSpanClick(String s) {
                    openUserProfile(userId);
                }
            });

        }else {
            // Non-replies get no name prefix; face spans are applied to the raw content instead.
            MessageUtils.applyFaceSpans(p.getContent(), messageView);
        }

        floorView.setText(itemView.getContext().getString(R.string.forum_0021, p.getFloor()));
        nickView.setText(p.getNickName());
        likeCountView.setText(p.getLikeCount());
        // A time of "-1" is shown as the fixed forum_0022 string rather than as raw text.
        if("-1".equals(p.getTime())){
            timeView.setText(R.string.forum_0022);
        }else{
            timeView.setText(p.getTime());
        }
        String state  = p.getLikeState() ;
        // Any state other than empty or "0" shows the liked icon, not only "1".
        if(TextUtils.isEmpty(state) || STATE_UNLIKED.equals(state)){
            likeView.setImageResource(R.drawable.luntan_dianzan_no);
        }else{
            likeView.setImageResource(R.drawable.luntan_dianzan_yes);
        }

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(item, likeView, likeCountView);
            }
        });

        // The listener is replaced on every bind, so a recycled row always acts on its newest
        // comment.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own comment: the reply listener is notified and no event is posted. Anyone
                // else's: an event of type 1 is posted with getAdapterPosition, which can differ
                // from the bound position if the list changed after binding.
                if(SessionManager.getInstance().getAccount().getUserId().equals(item.getUserId())){
                    notifyReply(item.getCommentId(), position);
                    return ;
                }
                EventBus.getDefault().post(new ForumPostEvent(1, getAdapterPosition(), item.getCommentId(), item.getNickName()));
            }
        });

        // The user id is copied at bind time, so the avatar click opens the profile of the comment
        // bound then.
        final String id = item.getUserId();
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(id);
            }
        });
        Glide.with(itemView.getContext()).load(BusinessRequest.resolveImageUrl(p.getAvatar())).dontAnimate().into(avatarView);

    }

    private void openUserProfile(String id){
        CommonInformationActivity.showUserInformation(id, 10);
    }

    private void notifyReply(String commentId, int position){
        replyListener.onReply(commentId, position);
    }

    /**
     * Static and package-visible, so other code in this package can trigger a like without a view
     * holder instance.
     */
    static void toggleLike(final ForumComment comment, final ImageView likeView, final TextView countView) {
        if(comment == null){
            return ;
        }

        // This only adds likes. A comment already marked "1" shows a toast and sends no request.
        if(STATE_LIKED.equals(comment.getLikeState())){
            // 已经赞过
            ToastHelper.showToast(R.string.forum_0037);
        }else {
            // The icon switches to liked before the request returns. The state and count change
            // only in onSuccess, which parses the count and adds one: "4" becomes "5".
            likeView.setImageResource(R.drawable.luntan_dianzan_yes);
            BusinessRequest request = ApiRequests.likeComment(comment.getCommentId());
            request.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object data) {
                    comment.setLikeState(STATE_LIKED);
                    comment.setLikeCount(String.valueOf(Integer.valueOf(comment.getLikeCount()) + 1));
                    countView.setText(comment.getLikeCount());
                }
            });
            request.execute();
            // The bounce animation starts right after execute is called, without waiting for the
            // response.
            Animation animation= AnimationUtils.loadAnimation(likeView.getContext(), R.anim.forum_details_comment_praise);
            BounceInterpolator lin = new BounceInterpolator();
            animation.setInterpolator(lin);
            likeView.startAnimation(animation);

        }
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }
}
