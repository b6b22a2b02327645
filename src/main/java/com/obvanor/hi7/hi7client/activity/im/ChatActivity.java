package com.obvanor.hi7.hi7client.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.contacts.ContactPicker;
import com.obvanor.hi7.hi7client.activity.im.chat.BaseChatFragment;
import com.obvanor.hi7.hi7client.activity.im.registry.ConversationFragmentRegistry;
import com.obvanor.hi7.hi7client.activity.im.event.ScopedMessageEvent;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.im.ImManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts one conversation fragment, chosen by the conversation type in the intent, and switches it
 * when a new intent names a different conversation.
 */
public class ChatActivity extends ToolbarActivity {
    public static final String KEY_TARGET_ID = "targetId";
    public static final String KEY_CONVERSATION_TYPE = "conversationType";
    public static final String KEY_NAME = "name";
    public static final String KEY_EXTRA = "extra";
    private String targetId;
    private String conversationName;
    private String conversationType;
    private BaseChatFragment chatFragment;


    private FrameLayout toolbarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The content view must be set before toolbarContainer is looked up, and
        // updateVirtualKeyHeight needs that container.
        setContentView(R.layout.activity_chat);
        toolbarContainer = (FrameLayout) findViewById(R.id.chat_tab_toolbar);
        updateVirtualKeyHeight();
        showToolbarShadow(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This runs before setIntent, so the unread status and event apply to the conversation
        // being left, whose targetId and type are still in the fields.
        updateNavigationButtons();
        // updateVirtualKeyHeight reads the new intent's extras, so the intent must be replaced
        // first.
        setIntent(intent);
        updateVirtualKeyHeight();
    }

    /**
     * Loads the conversation named by the current intent: title, fragment, toolbar placement, and
     * a delayed title lookup.
     */
    private void updateVirtualKeyHeight() {
        // The same target and type as already loaded means nothing is rebuilt. The fields are
        // assigned before the empty check below, so an intent repeating empty values also returns
        // here.
        if (TextUtils.equals(targetId, getIntent().getStringExtra(KEY_TARGET_ID)) && TextUtils.equals(conversationType, getIntent().getStringExtra(KEY_CONVERSATION_TYPE))) {
            return;
        }

        targetId = getIntent().getStringExtra(KEY_TARGET_ID);
        conversationName = getIntent().getStringExtra(KEY_NAME);
        conversationType = getIntent().getStringExtra(KEY_CONVERSATION_TYPE);

        // Without both target and type, no fragment is created and no title lookup is posted.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(conversationType)) {
            Logger.e("targetId 或者 ConversationType 为空 ");
            return;
        }

        if (!TextUtils.isEmpty(conversationName)) {
            setTitle(conversationName);
        }

        chatFragment = findRightButtonItem();
        if (chatFragment != null) {
            boolean isAutoScrollEnabled = chatFragment.isAutoScrollEnabled();
            showToolbar(isAutoScrollEnabled);
            if (!isAutoScrollEnabled) {
                // Clears the previous conversation's contents so repeated switches do not stack
                // views in the container.
                toolbarContainer.removeAllViews();
                chatFragment.addHeaderView(toolbarContainer);
                toolbarContainer.setVisibility(View.VISIBLE);
            } else {
                toolbarContainer.setVisibility(View.GONE);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_chat_fragment, chatFragment, "");
            // Allowing state loss keeps the replace from throwing when it runs from onNewIntent
            // after state has been saved.
            transaction.commitAllowingStateLoss();
        }
        // conversationType is non-empty past the check above, so updateTitle can call equals on
        // it.
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                updateTitle();
            }
        }, 150);
    }

    /**
     * Returns null for a type the registry does not know. The whole intent extras bundle becomes
     * the fragment's arguments.
     */
    private BaseChatFragment findRightButtonItem( ) {
        BaseChatFragment fragment;
        fragment = ConversationFragmentRegistry.create(conversationType);
        if (fragment != null) {
            Bundle argument = getIntent().getExtras();
            fragment.setArguments(argument);
        }
        return fragment;
    }

    private void updateNavigationButtons() {
        // The extras are captured now, so the callback posts the bundle as it was at call time.
        final Bundle extras = chatFragment != null ? chatFragment.getExtras() : new Bundle();
        RongIMClient.ResultCallback<Boolean> callback = new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                EventBus.getDefault().post(new ScopedMessageEvent(extras, conversationType, targetId));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        };
        // Private chats map to PRIVATE, and both group types map to GROUP. The event is posted
        // only after clearUnreadStatus succeeds, and onError posts nothing. Other types post at
        // once.
        if (TextUtils.equals("private", conversationType)) {
            ImManager.getInstance().clearUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, callback);
        } else if (TextUtils.equals("group", conversationType)
                || TextUtils.equals("anonymous_group", conversationType)) {
            ImManager.getInstance().clearUnreadStatus(Conversation.ConversationType.GROUP, targetId, callback);
        } else {
            EventBus.getDefault().post(new ScopedMessageEvent(extras, conversationType, targetId));
        }
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.putExtra(ChatActivity.KEY_TARGET_ID, targetId);
        // Returns the targetId of the conversation being closed, with result code 0.
        setResult(0, intent);
        updateNavigationButtons();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEvent(ContactManager.ContactEvent event) {
        // Code 4 carries a UserInfo and code 103 a Group, per the casts below. The title changes
        // only for the open conversation.
        if (event.what == 4) {
            UserInfo user = (UserInfo) event.objArg;
            if (TextUtils.equals(user.getUserId(), targetId)) {
                setTitle(TextUtils.isEmpty(user.getRemark()) ? user.getNickName() : user.getRemark());
            }
        } else if (event.what == 103) {
            Group group = (Group) event.objArg;
            if (TextUtils.equals(group.getGroupId(), targetId)) {
                setTitle(group.getName());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSelectorEvent(ContactPicker.SelectorEvent event) {
        if (event.what == 1) {
        }
    }

    @Override
    protected void onCustomSoftKeyboardChanged(boolean show) {
        super.onCustomSoftKeyboardChanged(show);
        if (chatFragment != null) {
            chatFragment.setInputEnabled(show);
        }
    }

    @Override
    protected void onSystemSoftKeyboardChanged(boolean show, int height) {
        super.onSystemSoftKeyboardChanged(show, height);
        if (chatFragment != null) {
            chatFragment.setInputVisible(show, height);
        }
    }

    @Override
    protected void onSystemSoftKeyboardWillChange(boolean show, int height) {
        if (chatFragment != null) {
            chatFragment.onInputBarChanged(show, height);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void updateTitle() {
        // Only fills in a title when none came with the intent. It tries the remark, then the
        // nickname, then the group name, and falls back to targetId. The anonymous_group type
        // always falls back to targetId.
        if (TextUtils.isEmpty(conversationName)) {
            if (conversationType.equals("private")) {
                UserInfo user = ContactManager.getInstance().getUserInfo(targetId);
                if (user != null) {
                    conversationName = TextUtils.isEmpty(user.getRemark()) ? user.getNickName() : user.getRemark();
                }
            } else if (conversationType.equals("group")) {
                Group group = ContactManager.getInstance().getGroup(targetId);
                if (group != null) {
                    conversationName = group.getName();
                }
            }
            setTitle(TextUtils.isEmpty(conversationName) ? targetId : conversationName);
        }
    }
}
