/*
 * Confirms sharing one forum topic with a set of picked contacts or groups, then sends it to each
 * of them over IM. newInstance puts the contacts and topic in static fields, and all instances
 * read from there. onCreateView binds the views, then either closes for missing data or calls
 * updateViews to fill the avatar grid, count label and topic preview. On send, one ShareMessage is
 * built and a message per recipient goes through ImManager. Only the last send has a callback,
 * which finishes the top activity on success or shows a toast on error. Every dismissal ends with
 * ContactPicker.notifyFinished.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.ImageUrlUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.message.ShareMessage;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class ForumShareDialog extends BaseDialog {
    /**
     * These codes are compared with forum.getType() to pick the preview, and the type string is
     * also parsed with str2Int for the outgoing ShareMessage.
     */
    public static final String TYPE_TEXT = "0";
    public static final String TYPE_IMAGE = "1";
    public static final String TYPE_MEDIA = "2";
    /**
     * Held statically rather than in the arguments bundle, so a re-created dialog sees whatever
     * newInstance set most recently.
     */
    private static List<CommonEntity> selectedContacts;
    private static com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic forum;
    private GridView headerGrid;
    private TextView countText;
    private RelativeLayout typeImageLayout;
    private TextView typeText;
    private ImageView sendImage;
    /**
     * Set in updateViews for image or media topics and sent later as the share message's image.
     */
    private String imageUrl;

    public ForumShareDialog() {
        super(R.layout.dialog_forum_send_haiqi_multiple, 0);
    }

    public static ForumShareDialog newInstance(List<CommonEntity> as,
                                               com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic topic) {
        ForumShareDialog forumShareDialog = new ForumShareDialog();
        // Only the statics receive the inputs; the returned instance carries no state of its own.
        selectedContacts = as;
        forum = topic;
        return forumShareDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        // Without contacts or a topic there is nothing to show, so the dialog closes at once,
        // though the inflated view is still returned.
        if (selectedContacts == null || forum == null) {
            close();
            return view;
        }
        updateViews();
        return view;
    }

    private void bindViews(View view) {
        headerGrid = (GridView) view.findViewById(R.id.gv_header);
        countText = (TextView) view.findViewById(R.id.tv_send_forum_count);
        typeImageLayout = (RelativeLayout) view.findViewById(R.id.tv_forum_type_image);
        sendImage = (ImageView) view.findViewById(R.id.iv_tv_forum_send_image);
        typeText = (TextView) view.findViewById(R.id.tv_forum_type_text);
        Button sendBtn = (Button) view.findViewById(R.id.btn_send);
        Button sendCancel = (Button) view.findViewById(R.id.btn_cancel);
        sendBtn.setOnClickListener(this);
        sendCancel.setOnClickListener(this);
    }

    private void updateViews() {
        // The grid holds at most five avatars, so the label appears only past that. For example, 8
        // contacts formats select_objects_006 with 8. With five or fewer the label is INVISIBLE,
        // which keeps its layout space.
        if (selectedContacts.size() > 5) {
            String str = getContext().getString(R.string.select_objects_006, selectedContacts.size());
            countText.setText(str);
        } else {
            countText.setVisibility(View.INVISIBLE);
        }
        // The adapter reads the static contact list directly.
        headerGrid.setAdapter(new ContactAvatarAdapter());

        // A text topic hides the image area and shows the content formatted into
        // forum_detail_send_haiqi_text.
        if (TYPE_TEXT.equals(forum.getType())) {
            typeImageLayout.setVisibility(View.GONE);
            sendImage.setVisibility(View.GONE);
            typeText.setVisibility(View.VISIBLE);
            String text = String.format(getString(R.string.forum_detail_send_haiqi_text), forum.getContent());
            typeText.setText(text);
        } else {
            // Any other type code, not just image or media, shows the image area.
            typeImageLayout.setVisibility(View.VISIBLE);
            sendImage.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.GONE);

            // With no media, no thumbnail is loaded and imageUrl keeps its current value, which
            // is null on a new dialog. The share is still sent with that value.
            if (forum.getMediaList() == null || forum.getMediaList().size() == 0) {
                return;
            }
            // Image topics use the first media item's image URL and media topics its cover URL. Any
            // other type leaves imageUrl unchanged.
            if (TYPE_IMAGE.equals(forum.getType())) {
                imageUrl = forum.getMediaList().get(0).getImageUrl();
            } else if (TYPE_MEDIA.equals(forum.getType())) {
                imageUrl = forum.getMediaList().get(0).getMediaCoverUrl();
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                // Loads the thumbnail form of the URL without a fade, and only when the URL is
                // non-empty.
                Glide.with(getContext()).load(ImageUrlUtils.getThumbnailUrl(imageUrl)).dontAnimate().into(sendImage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (BaseToolbarActivity.isFastMultiClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_send:
                // Logs "发送到好友" (send to friends).
                com.orhanobut.logger.Logger.i("发送到好友");
                // One ShareMessage carries the topic id, imageUrl, content, numeric type and the
                // "cell_type_forum_msg" tag. The same object is reused for every recipient.
                ShareMessage status = ShareMessage.obtain(forum.getTopicId(), imageUrl, forum.getContent(), StringUtils.str2Int(forum.getType()), "cell_type_forum_msg");
                // The sender's id, resolved avatar URL and nickname come from the session account
                // and are stamped on each message.
                UserInfo2 userInfo = SessionManager.getInstance().getAccount();
                for (int i = 0; i < selectedContacts.size(); i++) {
                    // A contact whose wrapped entity is a Group gets a GROUP conversation.
                    // Everything else is sent as PRIVATE.
                    boolean isGroup = selectedContacts.get(i).getEntity() instanceof Group;
                    final Message textMessage =
                            MessageUtils.buildMessage(userInfo.getUserId(), BusinessRequest.resolveImageUrl(userInfo.getAvatar()), userInfo.getNickName(),
                                    selectedContacts.get(i).getId(), isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE, status);

                    // Earlier recipients get a null callback. With three contacts, only the send
                    // at index 2 can finish the activity or show the failure toast.
                    RongIMClient.SendMessageCallback callback = null;
                    // 只在发给最后一个联系人时处理结果
                    if (i == selectedContacts.size() - 1) {
                        callback = new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Object integer) {
                                //发送成功则结束容器
                                finishActivity((Integer) integer);
                            }

                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                // Shows the chat_card_send_fail toast; the dialog itself stays
                                // open.
                                ToastHelper.showToast(R.string.chat_card_send_fail);
                            }

                            public void finishActivity(Integer integer) {
                                // Finishes the activity WebViewActivityManager reports as on top.
                                // The integer from onSuccess is passed in but not used.
                                WebViewActivityManager.getActivityManager().getTopActivity().finish();
                            }
                        };
                    }
                    ImManager.getInstance().sendMessage(textMessage, callback);
                }
                break;
            case R.id.btn_cancel:
                // Cancel closes without sending anything.
                close();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The base dismissal runs first, then ContactPicker is told the flow is over, whether the
        // user sent or cancelled.
        ContactPicker.notifyFinished();
    }

    class ContactAvatarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the grid at five cells: 8 contacts give 5, and 3 give 3.
            return selectedContacts.size() <= 5 ? selectedContacts.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            // The grid needs no item objects or stable ids, so both return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // contact_head is null at the check, so each call builds a fresh CircleImageView of 36
            // by 36 dp.
            CircleImageView contact_head = null;
            if (contact_head == null) {
                contact_head = new CircleImageView(getContext());
                contact_head.setLayoutParams(new AbsListView.LayoutParams(Dimension.dip2px(36), Dimension.dip2px(36)));
            } else {
                contact_head = (CircleImageView) convertView;
            }
            // Loads the contact's resolved image URL and shows default_avatar as the placeholder.
            Glide.with(getContext()).load(BusinessRequest.resolveImageUrl(selectedContacts.get(position).getImage())).placeholder(R.drawable.default_avatar).into(contact_head);
            return contact_head;
        }
    }
}
