/*
 * Sends a friend request with an editable verification message to the user whose id is passed in
 * the intent, and closes when ContactManager reports the outcome. The intent extras are read
 * first. Then the toolbar is set up and the message field is filled with a default text built from
 * the last login account. The send button hands userId, the message and searchSource to
 * updateFriendState. The reply arrives as a ContactEvent on the main thread through EventBus,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加好友
 */
public class AddFriendActivity extends ToolbarActivity{
    private EditText verifyMsgView;
    private String userId;
    private int searchSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // Despite its name, this reads the target user id and search source from the intent; both
        // are later passed on by the send button.
        updateVirtualKeyHeight();
        findRightButtonItem();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateVirtualKeyHeight() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        searchSource = intent.getIntExtra("intent_key_search_source", 0);
        userId = intent.getStringExtra("intent_key_user_id");
    }

    private void findRightButtonItem() {
        setNavigationLeftButtonVisible(true);
        setTitle(R.string.add_friend_title);
        setNavigationRightButtonTitle(R.string.send);

        verifyMsgView = (EditText) findViewById(R.id.add_friend_verify_msg);
        // Prefills the message by formatting information_004 with the last login account, which
        // the user may edit.
        verifyMsgView.setText(getString(R.string.information_004, SessionManager.getInstance().getAccount().getLastLoginAccount()));
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        String msg = verifyMsgView.getText().toString();
        // An empty message only shows a toast and sends nothing.
        if (TextUtils.isEmpty(msg)) {
            toast(R.string.information_014);
        } else {
            ContactManager.getInstance().updateFriendState(userId, msg, searchSource);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent (ContactManager.ContactEvent event) {
        // Only events with what equal to 5 are handled; all others are ignored.
        if (event.what == 5) {
            String userId  = (String) event.objArg;
            // intArg 3 shows add_friend_002 and closes the screen whatever user the event names.
            if (event.intArg == 3) {
                ToastHelper.showToast(R.string.add_friend_002);
                finish();
                return;
            }
            // Otherwise the screen closes only for an event about this screen's user, and it
            // passes result code 2002 back to the caller.
            if (!TextUtils.isEmpty(userId) && userId.equals(this.userId)) {
                toast(R.string.information_005);
                setResult(2002);
                finish();
            }
        }
    }

}
