/*
 * Builds the shared frame of a sent or received chat bubble on top of the base cell. initView
 * picks the send or received layout by direction, wires the avatar, error and content views to
 * this cell as listener, and returns the content group for subclasses to fill. refresh reloads the
 * avatar, updates the nickname, and shows the error views when sending failed or the content's
 * extra JSON has succeed set to false. dispatchTouchEvent records the touch-down screen position,
 * so a later long click on the content can post it in a MessageCellEvent; taps become EventBus
 * posts or open user information.
 */
package com.obvanor.hi7.hi7client.activity.im.cell.base;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.f.StringEvent;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 聊天单元:聊天消息基类
 */
public abstract class ChatMessageCell extends BaseMessageCell implements View.OnClickListener, View.OnLongClickListener {
    protected CircleImageView headImage;
    protected TextView nicknameView;
    protected TextView errorText;
    protected ImageView errorImage;
    protected View unreadView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept for the long-click event.
     */
    private int touchX;
    private int touchY;

    public ChatMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @Override
    @NonNull
    protected ViewGroup initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ViewGroup container = super.initView(context, attrs, defStyle, defStyleRes);

        // Only DIRECTION_SEND uses the send layout; both receive and system directions use the
        // received layout.
        if (isSend()) {
            inflate(context, R.layout.item_chat_cell_send, container);
        } else {
            inflate(context, R.layout.item_chat_cell_received, container);
        }

        // 将公共控件赋值
        headImage = (CircleImageView) findViewById(R.id.cell_message_head_image);
        errorImage = (ImageView) findViewById(R.id.cell_message_error_img);
        errorText = (TextView) findViewById(R.id.cell_message_error_text);
        unreadView = findViewById(R.id.cell_message_unread);
        nicknameView = (TextView) findViewById(R.id.cell_message_nickname);
        // The nickname, unread marker and error views all start hidden; refresh, setUnRead and
        // setNicknameHidden show them.
        nicknameView.setVisibility(GONE);
        unreadView.setVisibility(GONE);
        errorImage.setVisibility(GONE);
        errorText.setVisibility(GONE);

        // 设置监听
        headImage.setOnClickListener(this);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);
        ViewGroup content = (ViewGroup) findViewById(R.id.cell_message_content);
        content.setOnClickListener(this);
        content.setOnLongClickListener(this);

        // The content group, not the whole row, is returned, so subclasses inflate their message
        // body inside the bubble.
        return content;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are taken on touch-down because a long click fires later without a
        // MotionEvent; the event is still passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.cell_message_content:
                // Only the content view has a long-click listener; any other id returns false so
                // the event is not consumed.
                return onContentLongClick();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession on the same view are dropped.
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.cell_message_head_image:
                openUserInfo();
                break;
            case R.id.cell_message_content:
                onContentClick();
                break;
            case R.id.cell_message_error_text:
                postErrorEvent();
                break;
            // Tapping the error image and tapping the error text behave the same.
            case R.id.cell_message_error_img:
                postErrorEvent();
                break;
        }
    }

    @Override
    protected void refresh() {
        // 连头像一起刷
        loadHeadImage();

        // 更新错误
        if (message == null) {
            // With no message, only the avatar reset and hiding the error remain.
            setErrorVisible(false);
        } else {

            // 更新昵称
            MessageContent content = message.getContent();
            if (content != null && content.getUserInfo() != null) {
                // If the content has no user info, the nickname keeps whatever text it had before.
                setNickName(content.getUserInfo().getName());
            }

            // 默认是true
            boolean succeed = true;
            String failedString = "";
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                // Inside this branch the status is FAILED, so succeed becomes false while
                // failedString stays empty.
                succeed = message.getSentStatus() != Message.SentStatus.FAILED;
            } else {
                // For messages not marked FAILED, the extra JSON decides; a missing key defaults
                // succeed to true and the text to empty.
                JSONObject obj = MessageUtils.getExtraObject(message.getContent());
                if (obj != null) {
                    succeed = obj.optBoolean("succeed", true);
                    failedString = obj.optString("extra");
                }
            }

            if (!succeed) {
                errorText.setText(failedString);
                setErrorVisible(true);
            } else {
                setErrorVisible(false);
            }
        }
    }

    @Override
    protected void setUnRead(boolean isUnread) {
        super.setUnRead(isUnread);
        // Keeps the unread marker in step with the stored flag.
        unreadView.setVisibility(isUnread ? VISIBLE : GONE);
    }

    /**
     * 加载头像(子类可以修改这里的行为,定义自己的头像加载处理函数)
     */
    protected void loadHeadImage() {
        // Going through getHeadImageView lets subclasses swap the avatar view, or return null to
        // skip avatar loading.
        ImageView headImageView = getHeadImageView();
        if (headImageView != null) {
            // The default avatar is set first, so a reused cell never shows the previous portrait
            // while loading or when no portrait URI exists.
            headImageView.setImageResource(R.drawable.default_avatar);
            if (message != null && message.getContent() != null) {
                UserInfo info = message.getContent().getUserInfo();
                if (info != null) {
                    Uri headUri = info.getPortraitUri();
                    if (headUri != null) {
                        // The portrait URI is passed through resolveImageUrl before loading; Glide
                        // is bound to the application instance and shows the default avatar both
                        // as placeholder and on error.
                        String url = BusinessRequest.resolveImageUrl(headUri.toString());
                        // 加载头像，默认使用默认头像
                        Glide.with(Application.getInstance())
                                .load(url)
                                .error(R.drawable.default_avatar)
                                .placeholder(R.drawable.default_avatar)
                                .into(headImageView);
                    }
                }
            }
        }
    }

    protected ImageView getHeadImageView() {
        return headImage;
    }

    /**
     * 设置错误是否可见
     *
     * @param visible 是否可见
     */
    public void setErrorVisible(boolean visible) {
        if (visible) {
            errorImage.setVisibility(VISIBLE);
            errorText.setVisibility(VISIBLE);
        } else {
            errorImage.setVisibility(GONE);
            errorText.setVisibility(GONE);
        }
    }

    /**
     * 设置只是图片错误可见
     *
     * @param visible 是否可见
     */
    public void setErrorImageOnly(boolean visible) {
        if (visible) {
            errorImage.setVisibility(VISIBLE);
        } else {
            errorImage.setVisibility(GONE);
        }
        // The error text is hidden in both cases; only the image can be shown.
        errorText.setVisibility(GONE);
    }

    /**
     * 设置昵称
     *
     * @param nickName 昵称
     */
    public void setNickName(CharSequence nickName) {
        nicknameView.setText(nickName);
    }

    /**
     * 设置昵称是否隐藏
     *
     * @param hidden 是否隐藏
     */
    public void setNicknameHidden(boolean hidden) {
        // Visibility only; the text is set separately through setNickName.
        nicknameView.setVisibility(hidden ? GONE : VISIBLE);
    }

    protected void postErrorEvent() {
        // Two events are posted for one tap: BaseChatFragment resends a copy on the first (1) and
        // deletes the failed original on the second (3), as the popup's Retry and Delete do.
        EventBus.getDefault().post(new MessageCellEvent(MessageCellEvent.TYPE_ERROR_CLICK, this));
        // Both events carry this cell as their data.
        EventBus.getDefault().post(new MessageCellEvent(MessageCellEvent.TYPE_RESEND, this));
    }

    protected void onContentClick() {
        // 自身的点击事件交给子项去处理
    }

    protected boolean onContentLongClick() {
        // 发送消息 外界进行对消息的操作
        EventBus.getDefault().post(BaseMessageCell.MessageCellEvent.create(this, touchX, touchY));
        // Returning true consumes the long click so no normal click follows it.
        return true;
    }

    protected void openUserInfo() {
        if (message != null) {
            // In a private chat the user opened is the logged-in account for sent messages and the
            // target id for received ones.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                // 单聊
                String userId = message.getMessageDirection() == Message.MessageDirection.SEND ?
                        SessionManager.getInstance().getAccount().getUserId() : message.getTargetId();
                CommonInformationActivity.showUserInformation(userId, 0);
            } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                String userId = message.getMessageDirection() == Message.MessageDirection.SEND ?
                        SessionManager.getInstance().getAccount().getUserId() : message.getSenderUserId();
                // In a group, the chosen user id is posted as a StringEvent instead of opening a
                // screen here; other conversation types do nothing.
                EventBus.getDefault().post(new StringEvent(userId));
            }
        }
    }

    public boolean isSend() {
        return getMessageDirection() == DIRECTION_SEND;
    }

}
