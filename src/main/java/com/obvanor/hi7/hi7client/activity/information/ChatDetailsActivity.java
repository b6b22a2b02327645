/*
 * Shows the settings of a one-to-one chat: the other user's avatar and display name, a
 * do-not-disturb switch, and actions to report the user, clear the history or start a group chat.
 * User data is looked up in ContactManager by the "intent_key_user_id" extra during setup. The
 * name is refreshed in onResume, so a changed remark appears after returning to this screen. A
 * switch change made by touch goes to setConversationNotify, while clearing history first asks for
 * confirmation in an ActionSheet and then clears the private conversation through a Rong IM
 * callback. EventBus is registered during setup and unregistered in onDestroy; a contact event
 * with what 7 for this user closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.group.GroupChatHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天详情
 */
public class ChatDetailsActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, ActionSheet.OnActionSelectedListener {

    public static final String TAG = ChatDetailsActivity.class.getName();
    private SwitchCompat disturbSwitch;
    private CircleImageView avatarView;
    private TextView nameView, complaintView, deleteRecordView;
    private ImageView addFriendView;
    private UserInfo userInfo;
    private String userId;

    private ActionSheet actionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_datails);
        setTitle("聊天详情");
        // Despite its name, this registers with EventBus, reads userId, binds the views and loads
        // the user's data; it needs the layout set just above.
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("intent_key_user_id");
        } else {
            // Falls back to the id "0" when there is no intent.
            userId = "0";
        }
        avatarView = (CircleImageView) findViewById(R.id.civ_chatdatails_img);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_chatdatail_name);
        disturbSwitch = (SwitchCompat) findViewById(R.id.sc_chatdatail_nodisturb);

        disturbSwitch.setOnCheckedChangeListener(this);
        complaintView = (TextView) findViewById(R.id.tv_chatdatail_complaint);
        complaintView.setOnClickListener(this);

        deleteRecordView = (TextView) findViewById(R.id.tv_chatdatail_deleterecord);
        deleteRecordView.setOnClickListener(this);
        addFriendView = (ImageView) findViewById(R.id.iv_shatdatail_add);
        addFriendView.setOnClickListener(this);
        userInfo = ContactManager.getInstance().getUserInfo(userId);

        // A disturb value of 1 means the switch is on. The listener is already attached, so these
        // setChecked calls also reach onCheckedChanged, where the isPressed check stops them.
        if (userInfo.getDisturb() == 1) {
            disturbSwitch.setChecked(true);
        } else {
            disturbSwitch.setChecked(false);
        }

        // Loads the resolved avatar URL with the application context and shows default_headimg if
        // the load fails.
        Glide.with(Application.getInstance())
                .load(BusinessRequest.resolveImageUrl(userInfo.getHeadImg()))
                .error(R.drawable.default_headimg)
                .into(avatarView);

        if (userInfo.getDisturb() == 0) {
            disturbSwitch.setChecked(false);
        } else {
            disturbSwitch.setChecked(true);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendEvent(ContactManager.ContactEvent event) {
        if (event.what == 7) {
            String id = (String) event.objArg;
            // Only an event whose objArg is this screen's user id closes the screen.
            if (userId.equals(id)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = ContactManager.getInstance().getUserInfo(userId);
        // A non-empty remark is shown in place of the nickname.
        if (TextUtils.isEmpty(userInfo.getRemark())) {
            nameView.setText(userInfo.getNickName());
        } else {
            nameView.setText(userInfo.getRemark());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_chatdatails_img:
                // Opens the user's profile screen, passing 0 as the second argument.
                CommonInformationActivity.showUserInformation(userId, 0);
                break;
            case R.id.iv_shatdatail_add:
                // Starts a group chat that includes this user; on success this screen closes, and
                // on failure nothing happens.
                GroupChatHelper.createGroupChat(userId, new DataCallback() {
                    @Override
                    public void onFailure(@Nullable Object result) {
                        // The Object-typed callbacks cast the result and forward it to the typed
                        // overloads below.
                        onFailure((Exception) result);
                    }

                    @Override
                    public void onSuccess(@Nullable Object result) {
                        onSuccess((List) result);
                    }

                    public void onSuccess(@Nullable List<CommonEntity> list) {
                        ChatDetailsActivity.this.finish();
                    }

                    public void onFailure(@Nullable Exception exception) {

                    }
                });
                break;
            case R.id.tv_chatdatail_deleterecord:
                // A new sheet is built on each tap, with one confirm action, and it can be
                // cancelled.
                actionSheet = new ActionSheet();
                actionSheet.setTitle(R.string.groupdata_007)
                        .addAction(R.string.confirm)
                        .setListener(this)
                        .canCancel(true)
                        .show();

                break;
            case R.id.tv_chatdatail_complaint:
                Intent intent = new Intent();
                intent.putExtra("intent_key_user_id", userId);
                ActivityManager.getActivityManager().startWithAction(".activity.information.Report", intent);

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a user touch, so programmatic setChecked calls in setup do
        // not send a setting change.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.sc_chatdatail_nodisturb:
                    setNoDisturb(isChecked);
                    break;
            }
        }
    }

    /**
     * 免打扰
     */
    private void setNoDisturb(boolean isNodisturb) {
        // On maps to 1 and off maps to 0 for this conversation.
        if (isNodisturb) {
            ContactManager.getInstance().setConversationNotify(1, userId);
        } else {
            ContactManager.getInstance().setConversationNotify(0, userId);
        }
    }

    @Override
    public void onActionSelected(ActionSheet actionSheet, int actionIndex, @Nullable Object tag) {
        // Index -1 is skipped; any other index, which here can only be the single confirm action,
        // clears the history.
        if (actionIndex != -1) {
            ContactManager.getInstance().clearConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The success toast is shown whatever boolean comes back, and onError shows
                    // nothing.
                    handleClearSuccess((Boolean) result);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }

                public void handleClearSuccess(Boolean success) {
                    toast("清除成功");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
