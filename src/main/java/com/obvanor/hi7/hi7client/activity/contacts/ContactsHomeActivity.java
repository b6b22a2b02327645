/*
 * Shows the user's friends and groups in one sorted, letter-indexed list, with a header holding
 * the search bar, a new-friend badge and a count, and a footer shown when there are no friends.
 * Each onResume, and each CommandEvent with key "22", posts LoadContactsTask to the worker queue.
 * That task builds ItemData from ContactManager, sorts it, builds a letter-to-position map, then
 * posts back to the main thread to swap contactItems and letterIndexMap. The side bar scrolls the
 * list with that map, and ContactsAdapter renders contactItems. EventBus registration made in
 * onCreate is removed in onDestroy.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.PinyinUtils;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.f.IntEvent;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.im.command.CommandEvent;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SearchBar;
import com.obvanor.hi7.hi7client.widget.SideBarPinin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsHomeActivity extends WhiteToolbarActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = ContactsHomeActivity.class.getName();
    private SwipeButtonListView listView;
    private ContactsAdapter adapter;

    private View headerView;
    private SearchBar searchBar;
    private ImageView closeButton;
    private View newFriendView;
    private TextView newFriendCountView;
    private TextView resultCountView;
    private SideBarPinin sideBar;
    /**
     * This is null until the first load finishes, and it is replaced only on the main thread.
     */
    private Map<String, Integer> letterIndexMap;

    private View noFriendView;

    /**
     * The whole list is replaced on the main thread by showContacts, never changed in place, so
     * the adapter always reads a complete list.
     */
    private List<ContactItemView.ItemData> contactItems;

    public static final int REQUEST_CODE_NEW_GROUP = 1;
    public static final int REQUEST_CODE_NEW_FRIEND = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_home);
        AnalyticsManager.getInstance().onPageStart("通讯录界面");
        showToolbar(false);
        EventBus.getDefault().register(this);
        adapter = new ContactsAdapter();
        searchBar = (SearchBar) findViewById(R.id.contacts_search_search_bar);
        closeButton = (ImageView) findViewById(R.id.contacts_search_btn_close);
        listView = (SwipeButtonListView) findViewById(R.id.contacts_search_result_list);
        listView.setAdapter(adapter);

        noFriendView = ViewGroup.inflate(this, R.layout.item_contacts_home_no_friend, null);
        noFriendView.setVisibility(View.GONE);
        noFriendView.setOnClickListener(this);

        sideBar = (SideBarPinin) findViewById(R.id.contacts_search_index);
        sideBar.setTextView((TextView) findViewById(R.id.contacts_search_index_toast));
        sideBar.setOnTouchingLetterChangedListener(new SideBarPinin.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Before the first load the map is null, and letters with no entry are ignored, so
                // touching them does not move the list.
                if (letterIndexMap != null) {
                    Integer index = letterIndexMap.get(letter);
                    if (index != null) {
                        listView.setSelection(index);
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
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up friend or group changes made on other screens.
        GlobalThreadQueue.shareInstance().postToWork(new LoadContactsTask());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendCommand(CommandEvent cm) {
        if (cm.key.equals("22")) {
            GlobalThreadQueue.shareInstance().postToWork(new LoadContactsTask());
        }
    }

    private View createHeaderView() {
        headerView = ViewGroup.inflate(this, R.layout.item_contacts_home_head, null);
        newFriendView = headerView.findViewById(R.id.contacts_search_new_friend);
        newFriendCountView = (TextView) headerView.findViewById(R.id.contacts_search_new_friend_count);
        resultCountView = (TextView) headerView.findViewById(R.id.contacts_search_result_count);

        // The stored unread count defaults to 0, and the badge is hidden while it is 0.
        int notifyCount = (int) SessionManager.getInstance().getAccount().getValueOrDefault(IntentConstants.NEW_FRIEND_NOTIFY_COUNT_KEY, 0);
        newFriendCountView.setVisibility(notifyCount == 0 ? View.GONE : View.VISIBLE);
        newFriendCountView.setText(String.valueOf(notifyCount));

        closeButton.setOnClickListener(this);
        newFriendView.setOnClickListener(this);
        // TYPE_NULL keeps the keyboard from opening, so the bar works as a button: lifting the
        // finger opens the global search. Returning false lets the touch carry on to the view's
        // normal handling.
        searchBar.setInputType(InputType.TYPE_NULL);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ActivityManager.getActivityManager().startWithAction(".activity.contacts.GlobalSearch");
                    overridePendingTransition(0, R.anim.activity_bottom_to_top_in);
                }
                return false;
            }
        });

        // The count shows 0 until the first load replaces it.
        resultCountView.setText(getString(R.string.contacts_004, 0));
        return headerView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer are not ContactItemView, so taps on them are ignored here; their
        // own click listeners handle them.
        if (view instanceof ContactItemView) {
            ContactItemView itemView = (ContactItemView) view;
            itemView.openDetail();
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.contacts_search_new_friend:
                AnalyticsManager.getInstance().onEvent("添加好友", "查看新朋友通知");
                // The badge is cleared on screen first. clearNewFriendBadge then resets the stored
                // count, posts an IntEvent so other listeners can update, and sends a reset
                // request whose response is ignored.
                newFriendCountView.setText("0");
                newFriendCountView.setVisibility(View.GONE);
                clearNewFriendBadge();
                ActivityManager.getActivityManager().startWithActionForResult(
                        this, ".activity.contacts.NewFriendAdd", null, REQUEST_CODE_NEW_FRIEND);
                break;
            case R.id.contacts_search_btn_close:
                finish();
                break;
            case R.id.item_contacts_home_nof_friend:
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.LocalContact");
                break;
        }
    }

    private void clearNewFriendBadge() {
        SessionManager.getInstance().getAccount().putValue(IntentConstants.NEW_FRIEND_NOTIFY_COUNT_KEY, 0);
        EventBus.getDefault().post(new IntEvent(IntEvent.TYPE_SECOND));
        ApiRequests.resetFriendCountRequest().setCallback(new HttpCallbackEmptyImplements() {
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with data from either screen closes this one; a result without data, such as a
        // plain back press, keeps it open.
        if (requestCode == REQUEST_CODE_NEW_GROUP && data != null) {
            finish();
        } else if (requestCode == REQUEST_CODE_NEW_FRIEND && data != null) {
            finish();
        }
    }

    /**
     * contactCount counts friends only, not groups, and is shown in the header text.
     */
    private void showContacts(List<ContactItemView.ItemData> items, int contactCount, boolean noFriend) {
        resultCountView.setText(getString(R.string.contacts_004, contactCount));
        this.contactItems = items;
        adapter.notifyDataSetChanged();
        noFriendView.setVisibility(noFriend ? View.VISIBLE : View.GONE);
    }

    private class LoadContactsTask implements Runnable {
        @Override
        public void run() {
            List<UserInfo> friends = ContactManager.getInstance().getFriends();
            List<Group> groups = ContactManager.getInstance().getGroups();
            final List<ContactItemView.ItemData> items = new ArrayList<>(friends.size() + groups.size());

            for (UserInfo friend : friends) {
                ContactItemView.ItemData itemData = new ContactItemView.ItemData();
                itemData.headImage = friend.getHeadImg();
                // A non-empty remark takes the place of the nickname, both for display and for the
                // first letter used in grouping.
                itemData.nickName = TextUtils.isEmpty(friend.getRemark()) ? friend.getNickName() : friend.getRemark();
                String first = PinyinUtils.getFirstLetter(itemData.nickName.toString());
                // Names with no first letter go under "#" with order 1, and groups go under "群"
                // with order 2. Lettered friends keep ItemData's default order, which
                // ItemComparator then uses.
                if (TextUtils.isEmpty(first)) {
                    itemData.groupTitle = "#";
                    itemData.order = 1;
                } else {
                    itemData.groupTitle = first;
                }
                itemData.deletable = false;
                itemData.entity = friend;
                items.add(itemData);
            }
            for (Group group : groups) {
                ContactItemView.ItemData itemData = new ContactItemView.ItemData();
                itemData.headImage = group.getHeadImg();
                itemData.nickName = group.getName();
                itemData.groupTitle = "群";
                itemData.order = 2;
                itemData.deletable = false;
                itemData.entity = group;
                items.add(itemData);
            }

            Collections.sort(items, new ContactItemView.ItemComparator());
            // The count covers friends only. For example, 3 friends and 2 groups give 5 rows,
            // while the header reports 3.
            final int count = friends.size();
            boolean noFriend = count == 0;

            //如果是“小七助手”这个好友，算做没有好友
            if (count == 1 && IntentConstants.APP_TAG.equals(friends.get(0).getUserId())) {
                noFriend = true;
            }
            // The map is built from the list after sorting, so its positions match the rows the
            // adapter will show.
            final Map<String, Integer> indexMap = ContactItemView.buildIndexMap(items);
            final boolean finalNoFriend = noFriend;
            // Views and letterIndexMap are only touched on the main thread; the worker thread only
            // passes the finished values across.
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    showContacts(items, count, finalNoFriend);
                    letterIndexMap = indexMap;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().onPageEnd("通讯录界面");
        EventBus.getDefault().unregister(this);
    }

    private class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before the first load the list is null, and the adapter reports no rows.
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
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ContactItemView(parent.getContext());
            }

            ContactItemView itemView = (ContactItemView) convertView;
            itemView.bind(contactItems.get(position), false);
            // The first row gets null as the previous title, and every other row gets the title of
            // the row above it. For example, row 3 is checked against row 2's title to decide
            // whether to show its own.
            if (position == 0) {
                itemView.updateGroupTitleVisibility(position, null);
            } else {
                itemView.updateGroupTitleVisibility(position, contactItems.get(position - 1).groupTitle);
            }
            return convertView;
        }
    }
}
