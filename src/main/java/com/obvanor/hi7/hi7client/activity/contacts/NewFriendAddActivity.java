/*
 * Shows the list of incoming friend requests, fills it first from the account's "newfriends" cache
 * and then from a fresh server request, and lets the user add, accept or delete entries. Each JSON
 * array is turned into row data on a worker thread by ContactRequestLoader, which then swaps the
 * whole items list on the main thread for ContactRequestAdapter to draw. Row buttons set
 * selectedItem, and the EventBus handler later matches contact events against that item's user id
 * to update its row. Header buttons open the phone-contacts screen or share an invitation.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.ContactSyncManager;
import com.obvanor.hi7.hi7client.activity.im.launch.ChatLauncher;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.share.ShareHelper;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SearchBar;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendAddActivity extends ToolbarActivity implements AdapterView.OnItemClickListener,
        ContactItemView.OnDeleteClickListener, ContactItemView.OnRightButtonClickListener {

    /**
     * Request code passed when opening the add-friend screen from a row whose relation is 0 or -1.
     */
    private static final int REQUEST_ADD_FRIEND = 5101;
    private ListView listView;
    private SearchBar searchBar;
    /**
     * Replaced as a whole by ContactRequestLoader on the main thread rather than edited in place;
     * only a delete removes single entries.
     */
    private ArrayList<ContactItemView.ItemData> items = new ArrayList<>();
    private ContactRequestAdapter adapter;
    private View headerView;
    /**
     * Stops a second accept from being sent while one is running; it is reset to whatever
     * ContactManager.addFriend returns.
     */
    private boolean canSendRequest = true;
    /**
     * Shared by the click handlers and onUserInfoEvent; updateNavigationButtons reads the contact
     * user id from it.
     */
    private ContactItemView selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        AnalyticsManager.getInstance().onPageStart("新朋友通知界面");
        // Pans the window instead of resizing it when the soft keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setNavigationRightButtonVisible(true);
        setTitle(R.string.contacts_030);
        // Builds the list, adapter and header before any data load starts, because the loader's
        // main-thread step calls adapter.notifyDataSetChanged.
        updateVirtualKeyHeight();
        findRightButtonItem();
        // Registers onUserInfoEvent for contact events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AnalyticsManager.getInstance().onPageEnd("新朋友通知界面");
    }

    private void updateVirtualKeyHeight() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = new ContactRequestAdapter();
        listView.setAdapter(adapter);
        // Inflated with no parent and added as a list header, so the adapter positions that
        // getView receives skip it.
        headerView = ViewGroup.inflate(this, R.layout.item_new_friend_head, null);
        listView.addHeaderView(headerView);

        searchBar = (SearchBar) findViewById(R.id.contacts_search_search_bar);
        searchBar.setHint(R.string.contacts_014);
        // TYPE_NULL stops the soft keyboard, so the bar only acts as a button for the global
        // search screen.
        searchBar.setInputType(InputType.TYPE_NULL);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Acts only on finger-up and opens global search with both the group and
                    // friend flags off; returning false lets the bar still handle the touch
                    // itself.
                    case MotionEvent.ACTION_UP:
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_SEARCH_GROUP", false);
                        intent.putExtra("INTENT_KEY_SEARCH_FRIEND", false);
                        ActivityManager.getActivityManager().startWithAction(".activity.contacts.GlobalSearch", intent);
                        break;
                }
                return false;
            }
        });
        // Clicks on these three header ids are handled in onViewClick.
        headerView.findViewById(R.id.new_friend_head_mobile).setOnClickListener(this);
        headerView.findViewById(R.id.new_friend_head_weixin).setOnClickListener(this);
        headerView.findViewById(R.id.new_friend_head_qq).setOnClickListener(this);
    }

    private void findRightButtonItem() {
        // 先从缓存 找
        Object cacheData = SessionManager.getInstance().getAccount().getCache("newfriends");
        // Anything other than a JSONArray in the cache, including nothing, is skipped, and the
        // list stays empty until the server reply arrives.
        if (cacheData instanceof JSONArray) {
            GlobalThreadQueue.shareInstance().postToWork(new ContactRequestLoader((JSONArray) cacheData));
        }
        BusinessRequest req = ApiRequests.newFriendRequest();
        req.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object data) {
                // The reply is cast straight to JSONArray. Its rows replace the cached ones, since
                // each loader swaps the whole list, and the raw array is then stored and saved as
                // the next cache.
                GlobalThreadQueue.shareInstance().postToWork(new ContactRequestLoader((JSONArray) data));
                SessionManager.getInstance().getAccount().putCache("newfriends", data);
                SessionManager.getInstance().getAccount().saveCache();
            }
        });
        req.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that land on a view that is not a ContactItemView, such as the header, are ignored;
        // the row view is used instead of the position, which counts the header.
        if (!(view instanceof ContactItemView)) {
            return;
        }
        selectedItem = (ContactItemView) view;
        selectedItem.openDetail();
    }

    @Override
    public void onClickDelete(final ContactItemView item) {
        // A null item or a rapid repeat click on the same item is dropped.
        if (item == null || isFastMultiClick(item)) {
            return;
        }
        // Must be set before updateNavigationButtons runs, because that method reads the user id
        // for the delete request from selectedItem.
        selectedItem = item;
        ApiRequests.deleteAddressBookMessageRequest(updateNavigationButtons())
                .setCallback(new HttpCallbackEmptyImplements() {
                    @Override
                    public void onSuccess(MSHttpRequest request, Object data) {
                        // Only on server success is the row's data removed from the list and the
                        // view refreshed; on failure the row stays.
                        items.remove(item.getData());
                        adapter.notifyDataSetChanged();
                    }
                }).execute();
    }

    @Override
    public void onClickRightButton(ContactItemView item) {
        if (item == null || isFastMultiClick(item)) {
            return;
        }
        selectedItem = item;
        // The row's entity is assumed to be the ContactInfo built by ContactRequestLoader.
        ContactInfo contactInfo = (ContactInfo) selectedItem.getData().entity;
        // Relations 0 and -1 open the add-friend screen; 2 accepts the request of that
        // user; other values do nothing.
        switch (contactInfo.getRelationInt()) {
            case 0:
            case -1:
                AnalyticsManager.getInstance().onEvent("添加好友", "主动申请添加好友");
                Intent intent = new Intent();
                intent.putExtra("intent_key_user_id", contactInfo.getContactUserId());
                intent.putExtra("intent_key_search_source", 0);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.information.AddFriend", intent, REQUEST_ADD_FRIEND);
                break;
            case 2:
                if (canSendRequest) {
                    canSendRequest = false;
                    AnalyticsManager.getInstance().onEvent("添加好友", "接受好友申请");
                    // The flag becomes the call's result, so a false return keeps further accepts
                    // blocked on this screen.
                    canSendRequest = ContactManager.getInstance().addFriend(contactInfo.getContactUserId());
                }
                break;

            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(ContactManager.ContactEvent event) {
        // Event 6 applies only if its user id matches the selected row. It marks the contact as
        // relation 3 with the "already added" label, clears the button, opens a private chat,
        // returns the user id as the result and closes this screen.
        if (event.what == 6) {//如果加好友成功，取消该条记录右侧并跳转到好友聊天窗口
            String contactUserId = (String) event.objArg;
            // updateNavigationButtons gives "" when nothing is selected, so only an event whose id
            // equals the selected contact's id reaches the row update.
            if (updateNavigationButtons().equals(contactUserId)) {
                ContactInfo contactInfo = (ContactInfo) selectedItem.getData().entity;
                // Relation 3 and label contacts_022 match what ContactRequestLoader shows for
                // relation 3, so a reload draws the row the same way.
                contactInfo.setRelation(String.valueOf(3));
                ContactSyncManager.getInstance().removeContact(contactInfo);
                selectedItem.getData().rightText = getString(R.string.contacts_022);
                selectedItem.getData().rightButtonText = "";
                adapter.notifyDataSetChanged();
                ChatLauncher.startPrivateChat(contactUserId, null);
                Intent intent = new Intent();
                intent.putExtra("userId", contactUserId);
                setResult(0, intent);
                finish();
            }
        } else if (event.what == 5) {//如果加好友成功，取消该条记录右侧
            String contactUserId = (String) event.objArg;
            if (updateNavigationButtons().equals(contactUserId)) {
                ContactInfo contactInfo = (ContactInfo) selectedItem.getData().entity;
                contactInfo.setRelation(String.valueOf(1));
                ContactSyncManager.getInstance().removeContact(contactInfo);
                selectedItem.getData().rightText = getString(R.string.contacts_023);
                selectedItem.getData().rightButtonText = "";
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the selected row's contact user id, or "" when no row is selected or its entity is
     * null; the delete request and the event matching both depend on this.
     */
    private String updateNavigationButtons() {
        String userId = "";
        if (selectedItem == null) {

        } else {
            ContactInfo details = (ContactInfo) selectedItem.getData().entity;
            if (null != details) {
                userId = details.getContactUserId();
            }
        }
        return userId;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // Opens the local contacts screen. The extras in intentM are never passed to that
            // call.
            case R.id.new_friend_head_mobile:
                AnalyticsManager.getInstance().onEvent("添加好友", "查看手机通讯录");
                Intent intentM = new Intent();
                intentM.putExtra("intent_key_search_source", ContactsHomeActivity.class.getName());
                ActivityManager.getActivityManager().startWithAction(".activity.contacts.LocalContact");
                break;
            case R.id.new_friend_head_weixin:
                AnalyticsManager.getInstance().onEvent("添加好友", "调用微信邀请好友");
                // The WeChat and QQ invites differ only in the first share argument; both send an
                // empty ShareContentEntity and report through InviteShareListener.
                ShareHelper.getInstance().share(3, 0, new ShareContentEntity(), new InviteShareListener());
                break;
            case R.id.new_friend_head_qq:
                AnalyticsManager.getInstance().onEvent("添加好友", "调用qq邀请好友");
                ShareHelper.getInstance().share(1, 0, new ShareContentEntity(), new InviteShareListener());
                break;
            default:
                break;
        }

    }

    /**
     * Ignores the message it receives and shows a fixed toast for success or failure.
     */
    class InviteShareListener implements DataCallback {

        @Override
        public void onFailure(@Nullable Object failureMsg) {
            // The failure object is cast to String, but the toast shown never uses it.
            showInviteFailedToast((String) failureMsg);
        }

        @Override
        public void onSuccess(@Nullable Object successMsg) {
            showInviteSentToast((String) successMsg);
        }

        public void showInviteSentToast(@Nullable String toastMsg) {
            ToastHelper.showToast(R.string.add_friend_003);
        }

        public void showInviteFailedToast(@Nullable String toastMsg) {
            ToastHelper.showToast(R.string.add_friend_004);
        }
    }


    /**
     * 异步加载ContactRequest 并展示视图
     */
    private class ContactRequestLoader implements Runnable {
        private JSONArray requestsJson;
        /**
         * These labels are resolved once, when the loader is constructed, so run never reads
         * resources on the worker thread.
         */
        final String labelAlreadyAdded = Application.getInstance().getString(R.string.contacts_022);
        final String labelAdd = Application.getInstance().getString(R.string.add);
        final String labelAppName = Application.getInstance().getString(R.string.app_name);
        final String labelAccepted = Application.getInstance().getString(R.string.contacts_023);
        final String labelPending = Application.getInstance().getString(R.string.contacts_021);

        ContactRequestLoader(JSONArray requestsJson) {
            this.requestsJson = requestsJson;
        }

        @Override
        public void run() {
            final ArrayList<ContactItemView.ItemData> newItems = new ArrayList<>();
            // Builds a fresh list so the UI list is never changed from the worker thread.
            for (int i = 0; i < requestsJson.length(); i++) {
                // Each entry is read with optString, so a missing field becomes an empty string
                // rather than an error.
                JSONObject requestJson = requestsJson.optJSONObject(i);
                ContactItemView.ItemData item = new ContactItemView.ItemData();
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactAppName(requestJson.optString("contactAppName"));
                contactInfo.setRelation(requestJson.optString("relation"));
                contactInfo.setContactHeadimg(requestJson.optString("contactHeadimg"));
                contactInfo.setContactMobileNo(requestJson.optString("contactMobileNo"));
                contactInfo.setContactUserId(requestJson.optString("contactUserId"));
                contactInfo.setRequestMsg(requestJson.optString("requestMsg"));
                item.nickName = contactInfo.getContactAppName();
                item.headImage = contactInfo.getContactHeadimg();
                item.hiddenGroupTitle = true;
                // The row's hint line shows the request message, which is also kept in the
                // ContactInfo.
                item.hitText = requestJson.optString("requestMsg");

                // Relation picks the right side: 3 and 1 show plain text ("already added" or
                // "accepted"); 0 and -1 show an Add button; 2 shows a pending button that accepts
                // the request. Any other value leaves both empty.
                switch (contactInfo.getRelationInt()) {
                    case 3:
                        item.rightText = labelAlreadyAdded;
                        break;

                    case 0:
                    case -1:
                        item.rightButtonText = labelAdd;
                        item.rightButtonBackgroundRes = R.drawable.selector_button_bg_item_contact;
                        break;

                    case 1:
                        item.rightText = labelAccepted;
                        break;

                    case 2:
                        item.rightButtonText = labelPending;
                        item.rightButtonBackgroundRes = R.drawable.selector_bt1_bg;
                        break;

                    default:
                        break;
                }
                item.entity = contactInfo;
                newItems.add(item);
            }

            // The swap happens on the main thread and only while the activity is alive, so a
            // loader that finishes after the screen closes changes nothing.
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        // When the cached and the network loads both run, whichever posts last
                        // sets the list that stays.
                        items = newItems;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private class ContactRequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // No row object or id is exposed; clicks use the row view itself, and deletes use the
            // ItemData held by the view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactItemView.ItemData data = items.get(position);
            if (convertView == null) {
                // Rows are recycled; a new ContactItemView is made only when the list has none to
                // reuse.
                convertView = new ContactItemView(parent.getContext());
            }
            ContactItemView contactItemView = (ContactItemView) convertView;
            contactItemView.bind(items.get(position), false);
            // Listeners are set again on every bind, so reused views always call back into this
            // activity with their current data.
            contactItemView.setOnClickRightButtonListener(NewFriendAddActivity.this);
            contactItemView.setOnClickDeleteListener(NewFriendAddActivity.this);
            return convertView;
        }
    }

}
