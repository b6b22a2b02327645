/*
 * Renders a shared-content chat cell with an optional thumbnail, face-span text and a title and
 * tip pair, and routes a click by the share's message type. initView keeps the layout's title and
 * tip texts as defaults, and refresh restores them on every call before the add-group type may
 * replace them. onContentClick uses the ShareMessage that refresh stored. A null or forum type
 * opens topic details. The add-group type calls ContactManager.createGroup with the current user,
 * then opens either the group chat or a join-request screen, depending on the returned code.
 */
package com.obvanor.hi7.hi7client.activity.im.cell;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.cell.base.ChatMessageCell;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享消息提供者
 *
 */
public class ShareMessageProvider extends ChatMessageCell {

    private TextView contentText;
    private ImageView imageView;
    private TextView titleText;
    protected ShareMessage shareMessage;
    private TextView tipText;
    /**
     * Layout texts captured in initView; refresh writes them back so an add-group title does not
     * linger on a reused cell.
     */
    private CharSequence defaultTitleText;
    private CharSequence defaultTipText;

    public ShareMessageProvider(Context context, int type) {
        super(context, type);
    }

    @NonNull
    @Override
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup root = super.initView(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.item_chat_cell_bottle_forum, root);
        contentText = (TextView) findViewById(R.id.msg_forum_content);
        imageView = (ImageView) findViewById(R.id.msg_forum_image);
        titleText = (TextView) findViewById(R.id.tv_chat_cell_title);
        tipText = (TextView) findViewById(R.id.tv_add_tip);
        // Read right after inflation, so these hold the texts defined in the layout.
        defaultTitleText = titleText.getText();
        defaultTipText = tipText.getText();
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Reset so that a click on a cell now showing non-share content does nothing beyond the
        // base handling.
        shareMessage = null;
        titleText.setText(defaultTitleText);
        tipText.setText(defaultTipText);
        if (message != null && message.getContent() instanceof ShareMessage) {
            shareMessage = (ShareMessage) message.getContent();
            if (!TextUtils.isEmpty(shareMessage.getImageUrl())) {
                // The thumbnail URL is requested resized to 40 by 40 dip through ImageUrlUtils.
                Glide.with(getContext()).load(ImageUrlUtils.getResizedUrlDip(shareMessage.getImageUrl(),40,40)).into(imageView);
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(shareMessage.getContent())) {
                // applyFaceSpans writes the text into contentText, applying face spans.
                MessageUtils.applyFaceSpans(shareMessage.getContent(), contentText);
                contentText.setVisibility(VISIBLE);
            } else {
                contentText.setVisibility(GONE);
            }

            // Only the add-group type changes the title and tip texts from the layout defaults.
            if(shareMessage.getMessageType()!=null&&shareMessage.getMessageType().equals("cell_type_add_group_msg"))
            {
                titleText.setText(R.string.group_012);
                tipText.setText(R.string.group_013);
            }

        } else {
            // For non-share content the image is cleared but left visible, and the text is hidden.
            imageView.setImageDrawable(null);
            imageView.setVisibility(VISIBLE);
            contentText.setVisibility(GONE);
        }
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        // A click needs a stored share with a non-empty target id; otherwise only the base click
        // runs.
        if (shareMessage != null && !TextUtils.isEmpty(shareMessage.getTargetId())) {
            // A null type is handled like the forum type: the target id is passed as the topic id.
            if(shareMessage.getMessageType()==null){
                Intent intent = new Intent();
                intent.putExtra("intent_key_topic_id", shareMessage.getTargetId());
                ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails", intent);
            }else {
                // Types other than the forum and add-group strings do nothing on click.
                if (shareMessage.getMessageType().equals("cell_type_forum_msg")) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_topic_id", shareMessage.getTargetId());
                    ActivityManager.getActivityManager().startWithAction(".activity.forum.ForumDetails", intent);

                }else if(shareMessage.getMessageType().equals("cell_type_add_group_msg"))
                {
                    // The list holds one entry, the current user's info, looked up by the session
                    // account's user id.
                    List<UserInfo> list = new ArrayList<UserInfo>();
                    list.add(ContactManager.getInstance().getUserInfo(SessionManager.getInstance().getAccount().getUserId()));
                    // The target id is passed as the group id. The callbacks read the shareMessage
                    // field when they run, not a value captured at click time.
                    ContactManager.getInstance().createGroup(shareMessage.getTargetId(),list,new DataCallback() {
                        @Override
                        public void onFailure(@Nullable Object errorObj) {
                            MSHttpException e = (MSHttpException) errorObj;
                            handleHttpError(e);
                        }

                        @Override
                        public void onSuccess(@Nullable Object successObj) {
                            // The success object is read as an Integer result code.
                            Integer type = (Integer) successObj;
                            handleJoinResult(type);
                        }

                        public void handleJoinResult(@Nullable Integer type) {
                            // Codes 0 and 1 open the group chat, passing the share's content. Code
                            // 6 opens the join-request screen with a "groupId" extra. A null or
                            // any other code does nothing.
                            if (type != null && (type == 0 || type == 1)) {
                                ChatLauncher.startGroupChat(shareMessage.getTargetId(),shareMessage.getContent());
                            }
                            if (type != null && type == 6) {
                                Intent intent = new Intent();
                                intent.putExtra("groupId", shareMessage.getTargetId());
                                ActivityManager.getActivityManager().startWithAction(
                                        ".activity.group.ApplyJoinGroup", intent);
                            }
                        }

                        public void handleHttpError(@Nullable MSHttpException e) {

                        }
                    });
                }
            }
        }
    }
}
