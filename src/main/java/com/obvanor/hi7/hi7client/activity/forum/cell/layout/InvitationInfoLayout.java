/*
 * Shows a topic's author row: avatar, nickname and publish time, plus optional location, view
 * count and comment count, all inflated from one layout into this frame. Every constructor calls
 * initViews, which caches the child views. setInvitationInfo then fills those views from a
 * ForumTopic2 and stores the user id and anonymity flag that the avatar click handler reads later.
 * Each call sets the visibility of every optional view or group in both branches, so a reused view
 * never keeps a previous topic's state.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

public class InvitationInfoLayout extends FrameLayout {

    private LinearLayout locationLayout;
    private LinearLayout lookCountLayout;
    private LinearLayout commentLayout;

    public CircleImageView avatar;
    public TextView nickNameView;
    public TextView publishTimeView;
    private TextView locationView;
    private TextView lookCountView;
    private TextView commentCountView;

    /**
     * Only setInvitationInfo fills these two fields. Until it runs, userId is null and
     * anonymousFlag is 0, so tapping the avatar does nothing.
     */
    private String userId;
    private int anonymousFlag;

    public InvitationInfoLayout(Context context) {
        super(context);
        initViews();
    }

    public InvitationInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InvitationInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InvitationInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Must run before setInvitationInfo. Every lookup here relies on ids in
     * layout_forum_cell_invitation, and an id missing from it leaves a null field that fails on
     * first use.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.layout_forum_cell_invitation, this);
        locationLayout = (LinearLayout) findViewById(R.id.layout_locaiton);
        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        lookCountLayout = (LinearLayout) findViewById(R.id.layout_look_count);

        avatar = (CircleImageView) findViewById(R.id.img_userinfo_head);
        nickNameView = (TextView) findViewById(R.id.txt_userinfo_nickName);
        publishTimeView = (TextView) findViewById(R.id.txt_publish_time);

        locationView = (TextView) findViewById(R.id.txt_location);
        lookCountView = (TextView) findViewById(R.id.txt_look_count);
        commentCountView = (TextView) findViewById(R.id.txt_comment_count);

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous poster gets a toast instead of the profile page, even when a user
                // id is present.
                if(anonymousFlag==1){
                    ToastHelper.showToast("匿名楼主");
                }else if (!TextUtils.isEmpty(userId)){
                    CommonInformationActivity.showUserInformation(userId, 10);
                }
            }
        });
    }

    public void setInvitationInfo(ForumTopic2 entity) {
        this.userId = entity.getUserId();
        this.anonymousFlag = entity.getIsAnon();

        // Anonymous posts get the fixed anonymous avatar. Otherwise Glide loads the resolved URL
        // and shows default_avatar while loading and on error.
        if (anonymousFlag == 1) {
            avatar.setImageResource(R.drawable.huati_niming_touxiang);
        } else {
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(entity.getHeadImg())).
                    error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).into(avatar);
        }

        // The anonymous label replaces the nickname only when a nickname exists. An empty nickname
        // hides the view, even for anonymous posts.
        if (TextUtils.isEmpty(entity.getNickName())) {
            nickNameView.setVisibility(GONE);
        } else {
            nickNameView.setVisibility(VISIBLE);
            if (anonymousFlag == 1) {
                nickNameView.setText(getResources().getString(R.string.forum_0014));
            } else {
                // A name longer than 7 chars is cut to its first 7 plus "...". For example, a
                // 9-char name shows 7 chars and the dots, while a name of 7 or fewer shows in
                // full. Length is counted in Java chars.
                nickNameView.setText(entity.getNickName().length() > 7 ? entity.getNickName().substring(0, 7) + "..." : entity.getNickName());
            }
        }

        if (TextUtils.isEmpty(entity.getCreateTimeFormatted())) {
            publishTimeView.setVisibility(GONE);
        } else {
            publishTimeView.setVisibility(VISIBLE);
            // The text "-1" is never shown as a time; the forum_0022 string resource replaces it.
            if ("-1".equals(entity.getCreateTimeFormatted())) {
                publishTimeView.setText(R.string.forum_0022);
            } else {
                publishTimeView.setText(entity.getCreateTimeFormatted());
            }
        }

        // Location appears only when it is non-empty and the topic type is not 1.
        if (!TextUtils.isEmpty(entity.getLocationDesc()) && (1 != entity.getType())) {
            locationLayout.setVisibility(VISIBLE);
            locationView.setText(entity.getLocationDesc());
        } else {
            locationLayout.setVisibility(GONE);
        }

        // A view count of zero or less hides the whole view-count group.
        if (entity.getViewNum() < 1) {
            lookCountLayout.setVisibility(GONE);
        } else {
            lookCountLayout.setVisibility(VISIBLE);
            lookCountView.setText(String.valueOf(entity.getViewNum()));
        }
        // The comment group stays visible in both branches. With no comments, it shows the comment
        // label instead of a 0.
        if (entity.getCommentNum() < 1) {
            commentLayout.setVisibility(VISIBLE);
            commentCountView.setText(R.string.comment);
        } else {
            commentLayout.setVisibility(VISIBLE);
            commentCountView.setText(String.valueOf(entity.getCommentNum()));
        }

    }

}
