/*
 * Hosts the profile page. It binds a header (avatar, name, nickname, id text, sex icon) and swaps
 * the body fragment according to the user's relation. The user comes from the intent, either as a
 * parcel or as an id looked up in ContactManager's cache. A refresh is then requested, and a
 * contact event 4 for the same id re-renders with the topic list it carries. The toolbar right
 * button is forwarded to the first fragment that implements NavigationRightClickListener. A
 * successful remarks result re-reads the cached user and renders it again.
 */
package com.obvanor.hi7.hi7client.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class UserInformationActivity extends ToolbarActivity {
    public static final String BUNDLE_KEY_TOPIC_LIST = "bundle_key_topic_list";
    public static final int REQUEST_CODE_REMARKS_MODIFY = 1;
    private ImageView avatarView;
    private TextView nameView;
    private TextView nicknameView;
    private TextView hidView;
    private ImageView sexView;

    private String friendId;
    /**
     * Read from the intent only after the first showUserInfo call in updateVirtualKeyHeight, so
     * the body built there carries 0 and null; later rebuilds carry the intent values.
     */
    private int searchSource = 0;
    private String verifyMessage;

    protected UserInfo userInfo;
    /**
     * The last topic list from event 4, reused when the remarks result triggers a re-render.
     */
    private JSONArray topicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_information);
        // Must be registered before the refresh requested in updateVirtualKeyHeight, so the event
        // 4 answer is not missed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Binds the header views before updateVirtualKeyHeight runs, because showUserInfo writes
        // into them.
        updateNavigationButtons();
        updateVirtualKeyHeight();
    }

    /**
     * A parcelled user wins over an id. Without either, friendId stays null, no body is shown, and
     * the refresh is still requested with null.
     */
    private void updateVirtualKeyHeight() {
        // Get user info.
        Intent intent = getIntent();
        if (intent != null) {
            UserInfo info = intent.getParcelableExtra("intent_key_user_info");

            if (info != null) {
                friendId = info.getUserId();
                // An empty array is serialized as "[]", so the first body receives an empty topic
                // list until event 4 supplies the real one.
                showUserInfo(info, new JSONArray()); // Will update topic later

            } else {
                friendId = intent.getStringExtra("intent_key_user_id");
                if (!TextUtils.isEmpty(friendId)) {
                    info = ContactManager.getInstance().getUserInfo(friendId);
                    if (info != null) {
                        showUserInfo(info, new JSONArray()); // Will update topic later
                    }
                }
            }

            searchSource = intent.getIntExtra("intent_key_search_source", 0);
            verifyMessage = intent.getStringExtra("intent_key_verify_message");

            findRightButtonItem();
        }
    }

    private void findRightButtonItem() {
        // Update friend data
        ContactManager.getInstance().refreshUserInfo(friendId);
    }

    private void updateNavigationButtons() {
        setTitle(R.string.information_title);

        avatarView = (ImageView) findViewById(R.id.friend_face);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.friend_name);
        nicknameView = (TextView) findViewById(R.id.friend_nickname);
        hidView = (TextView) findViewById(R.id.friend_hid);
        sexView = (ImageView) findViewById(R.id.friend_sex);

        // Shows the labels with empty values until a user is rendered.
        hidView.setText(getString(R.string.information_hid, ""));
        nicknameView.setText(getString(R.string.information_nickname, ""));
    }

    private void showUserInfo(UserInfo info, JSONArray topicList) {
        // Ignores a null user and any render after the activity is finishing or destroyed, since
        // fragment commits and view updates are then pointless.
        if (info == null || isFinishing() || isDestroyed()) {
            return;
        }

        userInfo = info;
        loadAvatar(info.getHeadImg(), avatarView);

        // Replace page fragment
        Bundle extras = new Bundle();
        extras.putParcelable("intent_key_user_info", info);
        extras.putInt("intent_key_search_source", searchSource);
        extras.putString("intent_key_verify_message", verifyMessage);
        // A null list leaves the key out, and the fragments then pass null to loadTopics.
        if (topicList != null) {
            extras.putString(BUNDLE_KEY_TOPIC_LIST, topicList.toString());
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Relation 3 gets the friend body, the nickname line and the "more" button. Every other
        // relation gets strangerFragment's body, with the nickname hidden and no right button.
        switch (info.getRelation()) {
            case 3: { // Friend
                FriendInfoFragment fragment = new FriendInfoFragment();
                fragment.setArguments(extras);
                ft.replace(R.id.friend_container, fragment);
                // The commit runs synchronously so the fragment exists at once, and it is still
                // allowed after state has been saved.
                ft.commitNowAllowingStateLoss();

                nicknameView.setText(
                        getString(R.string.information_nickname, info.getNickName()));
                nicknameView.setVisibility(View.VISIBLE);
                setNavigationRightButtonVisible(true);
                setNavigationRightButtonIcon(R.drawable.title_right_more_white);
                break;
            }

            default: {
                Fragment fragment = strangerFragment(extras);
                // Arguments are set here, so an override of strangerFragment only needs to return
                // a new fragment.
                fragment.setArguments(extras);
                ft.replace(R.id.friend_container, fragment);
                ft.commitNowAllowingStateLoss();

                nicknameView.setVisibility(View.INVISIBLE);
                setNavigationRightButtonVisible(false);
                break;
            }
        }

        if (TextUtils.isEmpty(info.getRemark())) {
            nameView.setText(info.getNickName());
        } else {
            nameView.setText(info.getRemark());
        }

        // The string "1" selects the male icon; any other value, including null, selects the
        // female icon.
        sexView.setImageResource("1".equals(info.getUserSex())
                ? R.drawable.sex_man : R.drawable.sex_woman);

        hidView.setText(getString(R.string.information_hid, info.getBubbleNumber()));
    }

    /** The page body for a user who is no friend; the extras become its arguments. */
    protected Fragment strangerFragment(Bundle extras) {
        return new StrangerInfoFragment();
    }

    /**
     * Implemented by body fragments that react to the toolbar right button; FriendInfoFragment
     * implements it to open its action sheet.
     */
    protected interface NavigationRightClickListener {
        void onRightClick(MenuItem item);
    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        // Only the first matching fragment receives the click, even if more than one implements
        // the interface.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof NavigationRightClickListener) {
                    ((NavigationRightClickListener) fragment).onRightClick(item);
                    break;
                }
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.friend_face:
                // Previews the avatar at its resolved full URL; nothing happens before a user is
                // shown.
                if (userInfo != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(BusinessRequest.resolveImageUrl(userInfo.getHeadImg()));
                    ImageSelector.previewImages(list);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from super.onDestroy are swallowed so the EventBus unregister below always
        // runs.
        try {
            super.onDestroy();
        } catch (Exception ignored) {

        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedUserInfo(ContactManager.ContactEvent event) {
        // Skips events after state is saved or the activity is destroyed, since showUserInfo would
        // commit a fragment.
        if (isSavedState() || isDestroyed()) {
            return;
        }

        switch (event.what) {
            case 4: {
                UserInfo info = (UserInfo) event.objArg;
                // Events for other users are ignored; objArg is assumed to be a non-null UserInfo.
                if (info.getUserId().equals(friendId) == false) {
                    break;
                }

                topicList = event.getDcsArray();
                showUserInfo(info, topicList);
                break;
            }
        }
    }

    private void loadAvatar(String path, ImageView view) {
        if (!TextUtils.isEmpty(path)) {
            // Paths that do not start with "http" are treated as relative and resolved to a full
            // URL; an empty path shows the default avatar.
            if (path.startsWith("http") == false) {
                path = BusinessRequest.resolveImageUrl(path);
            }

            Glide.with(Application.getInstance())
                    .load(path)
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .into(view);
        } else {
            view.setImageResource(R.drawable.default_avatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a remarks result with RESULT_OK triggers a re-render, using the cached user and the
        // last topic list so the new remark appears in the header and body.
        if (requestCode == REQUEST_CODE_REMARKS_MODIFY
                && resultCode == RESULT_OK) {

            // Refresh data.
            UserInfo info = ContactManager.getInstance().getUserInfo(friendId);
            if (info != null) {
                showUserInfo(info, topicList);
            }
        }
    }
}
