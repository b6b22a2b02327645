/*
 * Base for forum entries that show a user's comment on a topic. It fills ForumCell's content slot
 * with a header (avatar, nickname, publish time, comment text and topic info) and a body slot that
 * each subclass supplies through createBodyView. ForumCell.init calls createContentView here,
 * which calls the subclass's createBodyView, all before subclass constructors run. setEntity binds
 * a ForumComment into the header, and the click handler set in init opens the commented topic.
 */
package com.obvanor.hi7.hi7client.activity.forum.cell.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.cell.layout.InvitationInfoLayout;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;

/**
 * 所有参与单元的UI的基类
 * 子类需要继承并实现 createBodyView() 实现自己的bodyUI
 */
public abstract class ParticipationCell extends ForumCell {
    /**
     * Slot inside the participation layout that receives the subclass body view.
     */
    private FrameLayout contentLayout3;

    private InvitationInfoLayout invitationInfoLayout;
    private InvitationInfoLayout particMySelfInfoLayout;

    private TextView commentContentText;

    public CircleImageView avatarView;
    public TextView nickNameText;
    public TextView publishTimeText;

    public ParticipationCell(Context context) {
        super(context);
    }

    public ParticipationCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticipationCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParticipationCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final View createContentView() {
        View view = View.inflate(getContext(), R.layout.item_forum_cell_participation_base, null);

        contentLayout3 = (FrameLayout) view.findViewById(R.id.layout_content);
        invitationInfoLayout = (InvitationInfoLayout) view.findViewById(R.id.layout_invitation_info);

        commentContentText = (TextView) view.findViewById(R.id.txt_comment_content);
        avatarView = (CircleImageView) view.findViewById(R.id.img_userinfo_head);

        nickNameText = (TextView) view.findViewById(R.id.txt_userinfo_nickName);
        publishTimeText = (TextView) view.findViewById(R.id.txt_publish_time);

        View bodyView = createBodyView();
        if (bodyView != null) {
            contentLayout3.addView(bodyView);
        }
        return view;
    }

    @Override
    protected void init() {
        super.init();

        setInvitationTag(TAG_NONE);

        // Replaces the ForumTopic2 listener installed by ForumCell.init. Clicks open details only
        // for a ForumComment whose topic is valid, passing just the topic id and no position or
        // fromTag.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entity == null || !(entity instanceof ForumComment)) {
                    return;
                }

                ForumComment comment = (ForumComment)entity;
                if (comment.isTopicValid()) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_topic_id", comment.getTopic().getTid());
                    ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails",
                            intent);
                }
            }
        });
    }

    @Override
    public void setEntity(Object entity) {
        super.setEntity(entity);

        // Other types are still stored by the base, but the header views are not touched.
        if (!(entity instanceof ForumComment)) {
            return;
        }

        ForumComment comment = (ForumComment) entity;
        setCommentContent(comment.getContent());

        // The avatar URL is resolved by BusinessRequest, and the default avatar shows while
        // loading and when the load fails.
        Glide.with(Application.getInstance())
          .load(BusinessRequest.resolveImageUrl(comment.getAvatar())).
                placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
        // Null or empty nickname and publish time hide their views with GONE, and non-empty values
        // set VISIBLE again, so a reused cell does not keep a previous visibility.
        if (TextUtils.isEmpty(comment.getNickName())) {
            nickNameText.setVisibility(View.GONE);
        } else {
            nickNameText.setVisibility(View.VISIBLE);
            nickNameText.setText(comment.getNickName());
        }

        if (TextUtils.isEmpty(comment.getPublishTime())) {
            publishTimeText.setVisibility(View.GONE);
        } else {

            publishTimeText.setVisibility(View.VISIBLE);
            // A publish time of "-1" is shown as the forum_0022 string; any other non-empty value
            // is shown as given.
            if ("-1".equals(comment.getPublishTime())) {
                publishTimeText.setText(R.string.forum_0022);
            } else {
                publishTimeText.setText(comment.getPublishTime());
            }
        }

        ForumTopic2 topic = comment.getTopic();
        // A null topic leaves the topic info layout unchanged.
        if (topic != null) {
            invitationInfoLayout.setInvitationInfo(topic);
        }
    }
    /**
     * Applies face spans to the given text via MessageUtils and shows it in the comment view;
     * setEntity uses it for the comment's own content.
     */
    public void setCommentContent(String comment) {
        MessageUtils.applyFaceSpans(comment, commentContentText);
    }

    protected abstract View createBodyView();

    public InvitationInfoLayout getParticMySelfInfoLayout() {
        return particMySelfInfoLayout;
    }

    public InvitationInfoLayout getInvitationInfoLayout() {
        return invitationInfoLayout;
    }
}
