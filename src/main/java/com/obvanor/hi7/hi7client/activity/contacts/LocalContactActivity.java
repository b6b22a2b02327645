/*
 * Shows the phone's address book with each entry's registration and friendship state, and supports
 * search, jumping by letter, friend actions and acting as a contact picker. onCreate sets up a
 * ContactSearcher. A worker thread then reloads it and runs ContactLoader, which turns its
 * contacts into sorted rows and a letter-to-position index and swaps them in on the main thread.
 * Typing runs the searcher; fillContactItem decorates its results off the main thread, and they
 * replace the full list until the text is cleared. Right-button actions, add-friend results and
 * contact events update the selected contact's relation and store it through ContactSyncManager.
 * In selector mode a tap hands the ContactInfo to ContactPicker, and leaving the screen cancels
 * the pending pick.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.PhoneNumberUtils;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.ContactSyncManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.PinyinUtils;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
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

/**
 * 本地通讯录
 */
public class LocalContactActivity extends ToolbarActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, ContactSearcher.SearchCallback,
        SearchBar.OnTextChangedDelayedListener, ContactItemView.OnRightButtonClickListener {
    /**
     * Request code for the add-friend screen. onActivityResult checks it together with result code
     * 2002.
     */
    private static final int REQUEST_CODE_ADD_FRIEND = 5100;

    private ContactSearcher model;
    private ContactAdapter contactAdapter;
    /**
     * Full sorted list built by ContactLoader; null until the first load finishes.
     */
    private List<ContactItemView.ItemData> contacts;
    /**
     * Search results. When non-null they replace contacts in the adapter, and setting them to null
     * brings back the full list.
     */
    private List<ContactItemView.ItemData> filteredContacts;
    /**
     * Maps a sidebar letter to the row where that letter's group starts. It is built along with
     * contacts and is null until then.
     */
    private Map<String, Integer> letterIndex;
    private SearchBar searchBar;
    private SwipeButtonListView listView;
    private SideBarPinin sideBar;
    private TextView toastView;
    private ContactLoader loaderTask;
    /**
     * Last row tapped or right-button clicked. Relation changes from events and activity results
     * are applied to its ContactInfo.
     */
    private ContactItemView selectedItem;
    private boolean selectorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact);
        AnalyticsManager.getInstance().onPageStart("手机通讯录界面");

        setNavigationRightButtonVisible(true);
        setTitle(R.string.contacts_029);

        // 模式
        if (getIntent() != null) {
            selectorMode = getIntent().getBooleanExtra("INTENT_KEY_SELECTOR_MODE", false);
        }

        // 初始化数据
        contactAdapter = new ContactAdapter();
        searchBar = (SearchBar) findViewById(R.id.contacts_search_search_bar);
        toastView = (TextView) findViewById(R.id.contacts_search_btn_close);

        // 初始化列表
        listView = (SwipeButtonListView) findViewById(R.id.contacts_search_result_list);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(this);

        // 初始化索引
        sideBar = (SideBarPinin) findViewById(R.id.contacts_search_index);
        sideBar.setTextView((TextView) findViewById(R.id.contacts_search_index_toast));
        sideBar.setOnTouchingLetterChangedListener(new SideBarPinin.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Letters touched before the first load, or letters with no entry, are ignored.
                // For example, if letterIndex maps "B" to 12, touching B selects row 12.
                if (letterIndex != null) {
                    Integer index = letterIndex.get(s);
                    if (index != null) {
                        listView.setSelection(index);
                    }
                }
            }
        });

        // 搜索栏
        searchBar = (SearchBar) findViewById(R.id.contacts_search_search_bar);
        searchBar.setOnTextChangedDelayedListener(this);
        searchBar.setOnEditorActionListener(this);
        searchBar.setHint("搜索本地手机联系人");

        // 加载数据
        model = new ContactSearcher();
        // Users, groups and the network search item are switched off, and this setup applies to
        // both loading and searching.
        model.setGroupMode(1);
        model.setIncludeUsers(false);
        model.setIncludeGroups(false);
        model.setIncludeSearchItem(false);
        loaderTask = new ContactLoader();

        // Registration happens before the load is posted, so change events raised while loading
        // still trigger another run of the loader.
        EventBus.getDefault().register(this);
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                // reloadData finishes before the loader reads model.getContacts in the same
                // runnable.
                model.reloadData();
                loaderTask.run();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        model.unregister();
        AnalyticsManager.getInstance().onPageEnd("手机通讯录界面");
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_btn_close:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In selector mode the pending ContactPicker request is cancelled before leaving, both on
        // Back and from the toolbar's left button.
        if (selectorMode) {
            ContactPicker.cancelPending();
        }
        super.onBackPressed();
    }

    @Override
    protected boolean onNavigationLeftButtonClick() {
        if (selectorMode) {
            ContactPicker.cancelPending();
        }
        return super.onNavigationLeftButtonClick();
    }

    /**
     * Runs on a background thread. Change type 0 queues another full rebuild on the work queue
     * instead of doing it inline.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onContactsUpdated(ContactSyncManager.ContactChangedEvent event) {
        // 更新联系人
        if (event.what == 0) {
            GlobalThreadQueue.shareInstance().postToWork(loaderTask);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(ContactManager.ContactEvent event) {
        // 更新通讯录
        if (selectedItem != null) {
            ContactInfo info = (ContactInfo) selectedItem.getData().entity;
            // Event 6 whose objArg equals the selected contact's user id sets that contact to
            // relation 3, which fillContactItem shows with the contacts_022 sub-text, and saves
            // the contact.
            if (event.what == 6
                    && info.getContactUserId() != null
                    && info.getContactUserId().equals(event.objArg)) {
                // 更新关系并写入数据库
                info.setRelation("3");
                ContactSyncManager.getInstance().addContact(info);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSelectorEvent(ContactPicker.SelectorEvent event) {
        if (event.what == 1
                && selectorMode) {
            finish();
        }
    }

    @Override
    public void onComplete(@NonNull final List<ContactItemView.ItemData> result) {
        // Decorating the results reads string resources and may call PinyinUtils, so it runs on a
        // worker thread; only the list swap and the refresh go back to the main thread.
        if (!isDestroyed()) {
            GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                @Override
                public void run() {
                    for (ContactItemView.ItemData item : result) {
                        fillContactItem(item);
                    }

                    GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned only after every item is filled, so the adapter never shows
                            // rows that are only partly decorated.
                            filteredContacts = result;
                            contactAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onTextChanged(SearchBar searchBar, CharSequence s) {
        // An empty query drops the filtered list, and getDisplayList then falls back to the full
        // contacts.
        if (s.length() == 0) {
            filteredContacts = null;
            contactAdapter.notifyDataSetChanged();
        } else {
            model.search(s.toString(), this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the editor action; searches are driven only by delayed text changes.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header here, so the position needs no offset. The tapped view itself is kept
        // as the selection.
        selectedItem = (ContactItemView) view;
        if (selectorMode) {
            ContactPicker.deliverEntity((ContactInfo) selectedItem.getData().entity);
        } else {
            selectedItem.openDetail();
        }
    }

    @Override
    public void onClickRightButton(ContactItemView contactItemView) {
        // Returns early for a null view or when isFastMultiClick flags the tap.
        if (contactItemView == null || isFastMultiClick(contactItemView)) {
            return;
        }

        selectedItem = contactItemView;
        ContactInfo itemInfo = (ContactInfo) selectedItem.getData().entity;
        // Relation -1 opens the invitation screen with the contact's name and number. Relation 0
        // opens add-friend and expects a result. Relation 2 accepts the request of that
        // user. Any other value does nothing.
        switch (itemInfo.getRelationInt()) {
            case -1:
                // 跳转邀请好友界面
                Intent intent = new Intent();
                intent.putExtra("intent_key_contact_name", ((ContactInfo) selectedItem.getData().entity).getContactName());
                intent.putExtra("intent_key_contact_mobile", ((ContactInfo) selectedItem.getData().entity).getContactMobileNo());
                ActivityManager.getActivityManager().startWithAction(".activity.information.Invitation", intent);
                break;
            case 0:
                // 跳转添加好友界面
                Intent addFriend = new Intent();
                addFriend.putExtra("intent_key_user_id", itemInfo.getContactUserId());
                addFriend.putExtra("intent_key_search_source", 0);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information.AddFriend", addFriend, REQUEST_CODE_ADD_FRIEND);
                break;
            case 2:
                ContactInfo contactInfo = (ContactInfo) selectedItem.getData().entity;
                ContactManager.getInstance().addFriend(contactInfo.getContactUserId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2002 from the add-friend screen sets the contact to relation 1, which
        // fillContactItem shows as waiting for approval, and saves it.
        if (selectedItem != null && REQUEST_CODE_ADD_FRIEND == requestCode && resultCode == 2002) {
            ContactInfo info = (ContactInfo) selectedItem.getData().entity;
            info.setRelation("1");
            ContactSyncManager.getInstance().addContact(info);
        }
    }

    /**
     * Decorates one row from its ContactInfo; rows without an entity are left unchanged. The
     * strings are looked up from application resources on each call. Name, title and image are
     * filled only when nickName is empty, so rows that already carry a name keep them. For
     * registered contacts, the right text, the relation button and the deletable flag are always
     * reset.
     */
    private void fillContactItem(ContactItemView.ItemData item) {
        final String UNREGISTERED = Application.getInstance().getString(R.string.contacts_022);
        final String ADD = Application.getInstance().getString(R.string.add);
        final String HI7 = Application.getInstance().getString(R.string.app_name);
        final String GROUP_TITLE_RECOMMEND = Application.getInstance().getString(R.string.contacts_020);
        final String GROUP_SUB_TITLE_RECOMMEND = Application.getInstance().getString(R.string.contacts_024);
        final String WAITING_FOR_APPROVE = Application.getInstance().getString(R.string.contacts_023);
        final String SAY_HELLO = Application.getInstance().getString(R.string.contacts_021);
        final String MOBILE_NUMBER = Application.getInstance().getString(R.string.mobileNumber);
        final ContactInfo contactEntity;
        if (item.entity != null) {
            contactEntity = (ContactInfo) item.entity;
            // 手机通
            if (TextUtils.isEmpty(contactEntity.getContactUserId())) {
                if (TextUtils.isEmpty(item.nickName)) {
                    item.nickName = contactEntity.getContactName();
                    item.rightText = String.format("%s:%s", MOBILE_NUMBER, PhoneNumberUtils.formatPhoneNumber(contactEntity.getContactMobileNo()));
                    item.rightButtonText = GROUP_SUB_TITLE_RECOMMEND;
                    item.rightButtonBackgroundRes = R.drawable.selector_button_bg_item_contact;
                }
                item.groupTitle = GROUP_TITLE_RECOMMEND;
                item.order = Integer.MAX_VALUE;
                item.deletable = false;
            } else {
                if (TextUtils.isEmpty(item.nickName)) {
                    item.nickName = contactEntity.getContactName();
                    // The group title is the first letter that PinyinUtils derives from the
                    // contact name.
                    item.groupTitle = PinyinUtils.getFirstLetter(item.nickName.toString());
                    item.headImage = contactEntity.getContactHeadimg();
                }
                item.rightText = String.format("%s: %s", HI7, contactEntity.getContactAppName());
                // Relations -1 and 0 both get the add button, although onClickRightButton handles
                // the two differently. Relation 1 gets the waiting sub-text, 2 the say-hello
                // button and 3 the contacts_022 sub-text. Any other value adds neither a button
                // nor a sub-text.
                switch (contactEntity.getRelationInt()) {
                    case -1:
                    case 0:
                        item.rightButtonText = ADD;
                        item.rightButtonBackgroundRes = R.drawable.selector_button_bg_item_contact;
                        break;
                    case 1:
                        item.subText = WAITING_FOR_APPROVE;
                        break;
                    case 2:
                        item.rightButtonText = SAY_HELLO;
                        item.rightButtonBackgroundRes = R.drawable.selector_bt1_bg;
                        break;
                    case 3:
                        item.subText = UNREGISTERED;
                        break;
                }
                item.deletable = false;
            }
        }
    }

    private class ContactAdapter extends BaseAdapter {
        /**
         * Empty fallback used before any list has loaded, so getCount returns 0 instead of reading
         * a null list.
         */
        private List<ContactItemView.ItemData> items = new ArrayList<>();

        @Override
        public int getCount() {
            return getDisplayList().size();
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
            if (convertView == null) {
                convertView = new ContactItemView(parent.getContext());
                ((ContactItemView) convertView).setOnClickRightButtonListener(LocalContactActivity.this);
            }

            ContactItemView itemView = (ContactItemView) convertView;
            itemView.bind(getDisplayList().get(position), false);

            // In picker mode the right button is hidden, so relation actions are not available
            // while picking.
            if (selectorMode) {
                itemView.getRightButton().setVisibility(View.GONE);
            }

            if (position == 0) {
                itemView.updateGroupTitleVisibility(position, null);
            } else {
                itemView.updateGroupTitleVisibility(position, getDisplayList().get(position - 1).groupTitle);
            }

            return convertView;
        }

        /**
         * Search results take priority over the full list. With neither loaded, the empty items
         * list is used.
         */
        private List<ContactItemView.ItemData> getDisplayList() {
            if (filteredContacts != null) {
                return filteredContacts;
            } else if (contacts != null) {
                return contacts;
            }
            return items;
        }
    }

    /**
     * Rebuilds the full list from the searcher's current contacts. run is synchronized, so the
     * first load and loads queued by change events never build at the same time. Each run posts
     * its own swap to the main thread.
     */
    private class ContactLoader implements Runnable {
        @Override
        synchronized public void run() {
            List<ContactInfo> source = model.getContacts();
            final List<ContactItemView.ItemData> list = buildItems(source);
            // Sorting comes before buildIndexMap, because the map stores row positions in the
            // sorted list.
            Collections.sort(list, new ContactItemView.ItemComparator());
            final Map<String, Integer> map = ContactItemView.buildIndexMap(list);

            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    contacts = list;
                    letterIndex = map;
                    contactAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * A null source yields an empty list. Otherwise each ContactInfo becomes one row, filled
         * by fillContactItem.
         */
        private List<ContactItemView.ItemData> buildItems(List<ContactInfo> source) {
            List<ContactItemView.ItemData> result;
            if (source == null) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>();
                for (ContactInfo info : source) {
                    ContactItemView.ItemData newItemData = new ContactItemView.ItemData();
                    newItemData.entity = info;
                    fillContactItem(newItemData);
                    result.add(newItemData);
                }
            }
            return result;
        }
    }
}
