/*
 * Shows the signed-in user's friends and groups as one sorted, letter-indexed list, with a
 * new-friend badge header and an empty-hint footer. Each resume, and each command event with key
 * "22", posts LoadContactsTask to a worker thread. The task builds, sorts and indexes the rows
 * there, then hands them to showContacts on the main thread. The adapter and the side bar read the
 * two fields it fills, contactItems and letterPositions. Taps on the header row clear the badge
 * and open the new-friend screen for a result, and the host activity finishes when that result
 * comes back with data.
 */
package com.obvanor.hi7.hi7client.activity.contacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.PinyinUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.f.IntEvent;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SideBarPinin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsHomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int RESULT_CODE_GO_CONTACTS_HOME = 2;
    private View rootView;
    private SwipeButtonListView listView;
    private SideBarPinin sideBar;
    private ContactListAdapter adapter;
    private TextView resultCountView;
    private View noFriendView;
    private View headerView;
    private View newFriendView;
    private TextView newFriendCountView;
    /**
     * Replaced as a whole on the main thread by showContacts. It stays null until the first load,
     * so the adapter reports zero rows before then.
     */
    private List<ContactItemView.ItemData> contactItems;
    /**
     * Maps a side-bar letter to a list position; it stays null until the first load, so side-bar
     * touches before then do nothing.
     */
    private Map<String, Integer> letterPositions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_contacts_home, null);
        // Registered on the first view creation and unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        adapter = new ContactListAdapter();
        listView = (SwipeButtonListView) rootView.findViewById(R.id.contacts_search_result_list);
        listView.setAdapter(adapter);
        noFriendView = ViewGroup.inflate(getContext(), R.layout.item_contacts_home_no_friend, null);
        noFriendView.setVisibility(View.GONE);
        noFriendView.setOnClickListener(this);
        sideBar = (SideBarPinin) rootView.findViewById(R.id.contacts_search_index);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.contacts_search_index_toast));
        rootView.findViewById(R.id.common_search_bar).setVisibility(View.GONE);

        sideBar.setOnTouchingLetterChangedListener(new SideBarPinin.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                if (letterPositions != null) {
                    Integer position = letterPositions.get(letter);
                    if (position != null) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(noFriendView);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is current after returning from another screen.
        // Views are only touched later, via postToMain.
        GlobalThreadQueue.shareInstance().postToWork(new LoadContactsTask());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendCommand(CommandEvent cmd) {
        String key = cmd.key;
        // Only command key "22" triggers a reload; every other key is ignored.
        if (key.equals("22")) {
            GlobalThreadQueue.shareInstance().postToWork(new LoadContactsTask());
        }
    }

    private View createHeaderView() {
        headerView = ViewGroup.inflate(getContext(), R.layout.item_contacts_home_head, null);
        newFriendView = headerView.findViewById(R.id.contacts_search_new_friend);
        newFriendCountView = (TextView) headerView.findViewById(R.id.contacts_search_new_friend_count);
        resultCountView = (TextView) headerView.findViewById(R.id.contacts_search_result_count);
        //查看是否有新的好友
        int newFriendCount = (Integer) SessionManager.getInstance()
                .getAccount()
                .getValueOrDefault("newFriendNotifyCount", 0);
        newFriendCountView.setVisibility(newFriendCount == 0 ? View.GONE : View.VISIBLE);
        newFriendCountView.setText(String.valueOf(newFriendCount));
        newFriendView.setOnClickListener(this);
        // Shows zero until the first load replaces it with the friend count.
        resultCountView.setText(getString(R.string.contacts_004, 0));
        return headerView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows are not ContactItemView, so taps on them fall through here; those
        // rows handle their own clicks in onClick.
        if (view instanceof ContactItemView) {
            ((ContactItemView) view).openDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_new_friend:
                // The badge is cleared on screen first, so it disappears before the server call
                // below returns.
                newFriendCountView.setText("0");
                newFriendCountView.setVisibility(View.GONE);
                clearNewFriendBadge();
                ActivityManager.getActivityManager().startWithActionForResult(".activity.contacts.NewFriendAdd", null,
                        RESULT_CODE_GO_CONTACTS_HOME);
                break;

            case R.id.item_contacts_home_nof_friend:
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.LocalContact");
                break;
        }
    }

    /**
     * Persists 0 so the next createHeaderView reads no badge, and posts IntEvent TYPE_SECOND for
     * other subscribers. It then sends a reset request whose response is ignored.
     */
    private void clearNewFriendBadge() {
        SessionManager.getInstance().getAccount().putValue("newFriendNotifyCount", 0);
        EventBus.getDefault().post(new IntEvent(IntEvent.TYPE_SECOND));
        ApiRequests.resetFriendCountRequest().setCallback(new HttpCallbackEmptyImplements() {

        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code finishes the host activity, but only when an Intent came back; a
        // result with null data leaves it open.
        if (requestCode == 1 && data != null) {
            getActivity().finish();
        } else if (requestCode == RESULT_CODE_GO_CONTACTS_HOME && data != null) {
            getActivity().finish();
        }
    }

    private class LoadContactsTask implements Runnable {
        @Override
        public void run() {
            // Runs on a worker thread, so nothing in run may touch views until the postToMain
            // block.
            List<UserInfo> friends = ContactManager.getInstance().getFriends();
            List<Group> groups = ContactManager.getInstance().getGroups();
            final List<ContactItemView.ItemData> items = new ArrayList<>(friends.size() + groups.size());
            ContactItemView.ItemData itemData;
            for (UserInfo friend : friends) {
                itemData = new ContactItemView.ItemData();
                itemData.headImage = friend.getHeadImg();
                // A non-empty remark takes precedence over the nickname, both for display and for
                // the index letter.
                itemData.nickName = TextUtils.isEmpty(friend.getRemark()) ? friend.getNickName() : friend.getRemark();
                String firstLetter = PinyinUtils.getFirstLetter(itemData.nickName.toString());
                // Names with no first letter go under "#" with order 1, and groups get order 2
                // under "群". Friends with a letter keep the default order, and ItemComparator
                // receives both fields.
                if (TextUtils.isEmpty(firstLetter)) {
                    itemData.groupTitle = "#";
                    itemData.order = 1;
                } else {
                    itemData.groupTitle = firstLetter;
                }
                itemData.deletable = false;
                itemData.entity = friend;
                items.add(itemData);
            }
            for (Group group : groups) {
                itemData = new ContactItemView.ItemData();
                itemData.headImage = group.getHeadImg();
                itemData.nickName = group.getName();
                itemData.groupTitle = "群";
                itemData.order = 2;
                itemData.deletable = false;
                itemData.entity = group;
                items.add(itemData);
            }
            //排序
            Collections.sort(items, new ContactItemView.ItemComparator());
            // Only friends are counted, not groups; for example, 3 friends and 2 groups give a
            // header count of 3 over 5 rows.
            final int count = friends.size();
            // The empty hint shows when there are no friends or only the APP_TAG user
            boolean b = count == 0;
            // A list holding only the APP_TAG user counts as empty for the hint, while the header
            // still shows 1.
            if (count == 1 && IntentConstants.APP_TAG.equals(friends.get(0).getUserId())) {
                b = true;
            }
            //字母索引
            final Map<String, Integer> indexMap = ContactItemView.buildIndexMap(items);
            final boolean c = b;

            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // A fragment that has left its activity by now shows nothing: getString would throw.
                    if (getActivity() == null) {
                        return;
                    }
                    showContacts(items, count, c);
                    // Assigned only after the list is swapped in, so side-bar jumps never use an
                    // index from an older list.
                    letterPositions = indexMap;
                }
            });
        }
    }

    /**
     * Must run on the main thread, because it writes views and the field the adapter reads.
     */
    private void showContacts(List<ContactItemView.ItemData> items, int count, boolean showNoFriend) {
        resultCountView.setText(getString(R.string.contacts_004, count));
        contactItems = items;
        adapter.notifyDataSetChanged();
        noFriendView.setVisibility(showNoFriend ? View.VISIBLE : View.GONE);
    }

    private class ContactListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return contactItems == null ? 0 : contactItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only one view type exists, so any recycled view is a ContactItemView and can be cast
            // and rebound.
            if (convertView == null) {
                convertView = new ContactItemView(parent.getContext());
            }
            ContactItemView contactItemView = (ContactItemView) convertView;
            contactItemView.bind(contactItems.get(position), false);
            // Title visibility depends on the previous row's groupTitle. Row 0 has no predecessor,
            // so null is passed, and it starts its section.
            if (position == 0) {
                contactItemView.updateGroupTitleVisibility(position, null);
            } else {
                contactItemView.updateGroupTitleVisibility(position, contactItems.get(position - 1).groupTitle);
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
