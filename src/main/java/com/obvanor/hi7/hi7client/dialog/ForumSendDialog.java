/*
 * Shows a preview of a forum post addressed to one chosen contact or group, and sends it as an IM
 * share message on confirm. newInstance stores the target's id, name, avatar, a group flag and the
 * post in the fragment arguments. onCreate reads them back, and onCreateView binds the views and
 * fills them from the post. Text posts show the post text; image and video posts show the first
 * media item's image, and that image URL is also what the message carries. Sending uses the
 * signed-in account as sender, and dismissing the dialog always notifies ContactPicker.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :帖子发送专用弹窗
 */
public class ForumSendDialog extends BaseDialog {


    private CircleImageView headView;
    private TextView nicknameView;
    private RelativeLayout imageLayout;
    private TextView contentView;
    private Button sendButton;
    private Button cancelButton;
    private ImageView imageView;

    /**
     * Post type codes compared with forumEntity.getType(). The same type string is converted to an
     * int for the share message.
     */
    public static final String TYPE_TEXT = "0";
    public static final String TYPE_IMAGE = "1";
    /**
     * Set only by refreshViews, so it stays null for text posts, for posts without media and for
     * other types. The send passes whatever it holds.
     */
    private String imageUrl;// 图片url
    public static final String TYPE_VIDEO = "2";
    private String targetId;
    private String nickName;
    /**
     * True when the picked entity wraps a Group, which makes the send use a group conversation
     * instead of a private one.
     */
    private boolean isGroup;
    private String headImageUrl;
    private ForumTopic forumEntity;

    public ForumSendDialog() {
        super(R.layout.dialog_forum_send_haiqi, 0);
    }

    /**
     * entity must not be null, since its fields are read here. forumEntity is needed because
     * refreshViews and the send both read it.
     */
    public static ForumSendDialog newInstance(CommonEntity entity, ForumTopic forumEntity) {
        ForumSendDialog dialog = new ForumSendDialog();
        Bundle bundle = new Bundle();
        bundle.putString("targetId", entity.getId());
        bundle.putString("nickName", entity.getName());
        bundle.putString("headImage", entity.getImage());
        bundle.putBoolean("isGroup", entity.getEntity() instanceof Group);
        bundle.putSerializable("forumEntity", forumEntity);
        List<CommonEntity> list = new ArrayList<>();
        list.add(entity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        nickName = bundle.getString("nickName");
        targetId = bundle.getString("targetId");
        headImageUrl = bundle.getString("headImage");
        // Defaults to false when the key is missing, so the target is then treated as a private
        // contact.
        isGroup = bundle.getBoolean("isGroup", false);
        forumEntity = (ForumTopic) bundle.getSerializable("forumEntity");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        refreshViews();
        return view;
    }

    private void initViews(View view) {
        headView = (CircleImageView) view.findViewById(R.id.img_send_forum_head);
        nicknameView = (TextView) view.findViewById(R.id.img_send_forum_nickname);
        //  图片布局
        imageLayout = (RelativeLayout) view.findViewById(R.id.tv_forum_type_image);
        imageView = (ImageView) view.findViewById(R.id.iv_tv_forum_send_image);
        //  文字布局
        contentView = (TextView) view.findViewById(R.id.tv_forum_type_text);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void refreshViews() {
        // The avatar and name are filled only when a target id was passed; otherwise they keep
        // their layout defaults.
        if (targetId != null) {
            //  头像
            Glide.with(Application.getInstance()).load(BusinessRequest.resolveImageUrl(this.headImageUrl))
                    .placeholder(R.drawable.default_avatar).into(headView);
            nicknameView.setText(nickName);
        }
        if (TYPE_TEXT.equals(forumEntity.getType())) {
            imageLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // For text posts, the post content is put into the forum_detail_send_haiqi_text format
            // string.
            String space = String.format(this.getString(R.string.forum_detail_send_haiqi_text), forumEntity.getContent());
            contentView.setText(space);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // With no media the image area is shown but left empty, and imageUrl is not set, so
            // the message carries no image.
            if (forumEntity.getMediaList() == null || forumEntity.getMediaList().size() == 0) {
                return;
            }
            if (TYPE_IMAGE.equals(forumEntity.getType())) {
                imageUrl = forumEntity.getMediaList().get(0).getImageUrl();
            } else if (TYPE_VIDEO.equals(forumEntity.getType())) {
                // For a video, its cover image is stored in imageUrl. The preview comes from
                // getThumbnailUrl on that URL, and the same URL goes into the message.
                imageUrl = forumEntity.getMediaList().get(0).getMediaCoverUrl();
            }
            // An empty URL leaves the image view blank; otherwise Glide loads the thumbnail form
            // of the URL without animation.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(getContext()).load(ImageUrlUtils.getThumbnailUrl(imageUrl)).dontAnimate().into(imageView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send: {
                Logger.d("发送到好友");
                // The type string is converted with StringUtils.str2Int, so "1" becomes 1 for an
                // image post.
                ShareMessage message = ShareMessage.obtain(forumEntity.getTopicId(),
                        imageUrl, forumEntity.getContent(), StringUtils.str2Int(forumEntity.getType()), "cell_type_forum_msg");
                // Sender id, avatar and nickname come from the current session account, and the
                // avatar goes through resolveImageUrl like other image URLs.
                UserInfo2 account = SessionManager.getInstance().getAccount();
                Message sendMessage = MessageUtils.buildMessage(
                        account.getUserId(),
                        BusinessRequest.resolveImageUrl(account.getAvatar()),
                        account.getNickName(),
                        targetId,
                        isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE,
                        message);
                // No send callback is given, so the result of the send is not handled here.
                ImManager.getInstance().sendMessage(sendMessage, (RongIMClient.SendMessageCallback) null);
                // Rather than closing the dialog, this finishes the top activity held by
                // WebViewActivityManager right after sendMessage returns.
                WebViewActivityManager.getActivityManager().getTopActivity().finish();
                break;
            }
            case R.id.btn_cancel: {
                close();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whatever closed the dialog, so ContactPicker learns the flow
        // has ended.
        ContactPicker.notifyFinished();
    }

}
