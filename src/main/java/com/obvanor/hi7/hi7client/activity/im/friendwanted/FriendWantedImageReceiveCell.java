/*
 * Shows a received image-style friend-wanted answer: up to three thumbnails from the message's
 * comma-joined image paths, plus agree and refuse buttons. refresh copies the ids and status from
 * the FriendWantedImageMessage, restyles the buttons by status, then loads the thumbnails with
 * Glide. Button taps go to FriendWantedCell's agreeFriend and disagreeFriend. A tap on any
 * thumbnail previews all the paths. The answered flag decides whether agree only opens the chat
 * and whether refuse only closes the top activity.
 */
package com.obvanor.hi7.hi7client.activity.im.friendwanted;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.message.friendwanted.FriendWantedImageMessage;

import java.util.ArrayList;

/**
 * 接收方----接受图片方式猎取
 */

public class FriendWantedImageReceiveCell extends FriendWantedCell{

    /**
     * Thumbnail slots in display order. refresh fills them by index, which caps the shown images
     * at three.
     */
    ArrayList<ImageView> imageViews;
    private TextView tvAgree;
    private TextView tvDisagree;
    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;
    private TextView tvFlagNumber;
    private FriendWantedImageMessage imageMessage;
    private String content;
    private String wantedId;
    /**
     * True once the status is agreed or disagreed. Every refresh sets it through
     * updateStatusViews.
     */
    private boolean answered = false;
    private String candidatesUserId;
    /**
     * Every path split from the content, kept for previewImages, which uses all of them, including
     * any beyond the three shown.
     */
    private String[] imageUrls;
    private int status;
    private RequestManager imageLoadRequest;

    public FriendWantedImageReceiveCell(Context context, int indicator) {
        super(context, indicator);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        ViewGroup container = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_friend_wanted_receive_img, container);
        bindViews(container);
        return container;
    }

    private void bindViews(ViewGroup container){
        ivImage1 = (ImageView) container.findViewById(R.id.iv_img1);
        ivImage2 = (ImageView) container.findViewById(R.id.iv_img2);
        ivImage3 = (ImageView) container.findViewById(R.id.iv_img3);
        imageViews = new ArrayList<>();
        imageViews.add(ivImage1);
        imageViews.add(ivImage2);
        imageViews.add(ivImage3);
        tvDisagree = (TextView) container.findViewById(R.id.tv_disagree);
        tvAgree = (TextView) container.findViewById(R.id.tv_agree);
        tvFlagNumber = (TextView) container.findViewById(R.id.tv_flag_number);
        // Captured right after inflation, so restoreButtonLook later returns the buttons to this
        // look.
        keepButtonLook(tvAgree, tvDisagree);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
    }

    @Override
    protected void refresh(){
        super.refresh();
        // A new RequestManager for the cell's context is taken on every refresh.
        imageLoadRequest = Glide.with(getContext());
        if(message != null) {
            // The content must be a FriendWantedImageMessage, otherwise this cast fails.
            imageMessage = (FriendWantedImageMessage) message.getContent();
            content = imageMessage.getContnet();
            candidatesUserId = imageMessage.getCandidatesUserId();
            wantedId = imageMessage.getWantedId();
            status = imageMessage.getStatus();
            // Button styling runs before the paths are parsed, so it is updated even when the
            // content holds no paths.
            updateStatusViews();
            ArrayList<String> strings = parseMessage(content, null);
            String joinedUrls = strings.get(1);
            if(joinedUrls != null){
                // For example, "a.jpg,b.jpg" splits into two paths that fill slots 1 and 2, and
                // slot 3 is cleared. A content of just "," splits into no elements and leaves
                // every slot untouched.
                imageUrls = joinedUrls.split(",");
                if(imageUrls.length != 0) {
                    // 最多显示三张图片
                    int length = imageUrls.length >= 3 ? 3 : imageUrls.length;
                    // Slots beyond the number of URLs are cleared.
                    for (int i = 0; i < imageViews.size(); i++) {
                        if (i >= length) {
                            imageLoadRequest.load((String) null).into(imageViews.get(i));
                            continue;
                        }
                        // Each thumbnail is center-cropped to a 56dp square, with the default head
                        // image shown while it loads.
                        imageLoadRequest
                                .load(BusinessRequest.resolveImageUrl(imageUrls[i]))
                                .centerCrop()
                                .override(Dimension.dip2px(56.0F), Dimension.dip2px(56.0F))
                                .placeholder(R.drawable.default_headimg)
                                .into(imageViews.get(i));
                    }
                }
            }
        }
    }

    /**
     * Only agreed and disagreed change the buttons; a pending status restores the layout as
     * inflated.
     */
    private void updateStatusViews() {
        switch (status){
            case FriendWantedCell.STATUS_AGREED :
                answered = true;
                tvAgree.setText(getResources().getString(R.string.receive_agree_answer));
                tvAgree.setTextColor(getResources().getColor(R.color.w4));
                tvAgree.setBackgroundResource(R.color.c1);
                tvAgree.setVisibility(View.VISIBLE);
                tvDisagree.setVisibility(View.GONE);
                break;
            case FriendWantedCell.STATUS_DISAGREED :
                answered = true;
                tvDisagree.setText(getResources().getString(R.string.receive_disagree_answer));
                tvDisagree.setTextColor(getResources().getColor(R.color.white));
                tvDisagree.setBackgroundResource(R.color.w3);
                tvDisagree.setVisibility(View.VISIBLE);
                tvAgree.setVisibility(View.GONE);
                break;
            default:
                answered = false;
                restoreButtonLook(tvAgree, tvDisagree);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three thumbnails and the two buttons get this listener, so the default branch
        // is a thumbnail tap.
        switch (v.getId()){
            case  R.id.tv_disagree:
                // After an answer, refuse sends nothing and only finishes the top activity.
                if(answered){
                    ActivityManager.getActivityManager().getTopActivity().finish();
                    return;
                }
                disagreeFriend(candidatesUserId,wantedId,tvDisagree,tvAgree);
                break;
            case  R.id.tv_agree:
                // answered goes in as autoAccept. A pending message sends the request and the
                // photos, while an answered one goes straight to the private chat.
                agreeFriend(candidatesUserId,wantedId,answered);
                break;
            default:
                previewImages();
                break;
        }
    }

    private void previewImages() {
        ArrayList<String> urls = new ArrayList<>();
        for (String imageUrl : imageUrls) {
            urls.add(BusinessRequest.resolveImageUrl(imageUrl));
        }
        ImageSelector.previewImages(urls);
    }

}
