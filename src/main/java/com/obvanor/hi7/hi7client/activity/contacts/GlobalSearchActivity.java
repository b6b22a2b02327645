/*
 * Searches the user's friends, groups and phone contacts as the user types, and falls back to a
 * server lookup by number. onCreate builds the list with the search bar inside its header and two
 * hidden footers, applies the intent's include flags to a ContactSearcher, and reloads the
 * searcher's data on a worker thread. Each delayed text change asks the searcher for matches,
 * which arrive in onComplete and replace the shared results list that the adapter reads. Pressing
 * the editor action, or tapping the entry that has no entity, runs the server lookup, which opens
 * a user's profile or shows the invitation or no-support footer. In selector mode a tapped entity
 * goes to ContactPicker, and the screen closes when the picker reports event 1.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.WhiteToolbarActivity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局搜索
 */
public class GlobalSearchActivity extends WhiteToolbarActivity implements
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ContactSearcher.SearchCallback,
        SearchBar.OnTextChangedDelayedListener {
    /**
     * Boolean extras read in handleIntent. Each defaults to true, so an intent without them
     * searches friends, groups and phone contacts and also includes the network search entry.
     */
    public static final String INTENT_KEY_SEARCH_CONTACT = "INTENT_KEY_SEARCH_CONTACT";
    public static final String INTENT_KEY_SEARCH_FRIEND = "INTENT_KEY_SEARCH_FRIEND";
    public static final String INTENT_KEY_SEARCH_NETWORK = "INTENT_KEY_SEARCH_NETWORK";
    public static final String INTENT_KEY_SEARCH_GROUP = "INTENT_KEY_SEARCH_GROUP";

    SearchResultAdapter adapter;
    SwipeButtonListView resultList;
    SearchBar searchBar;
    View headerView;
    View invitationFooter;
    View noSupportFooter;
    ContactSearcher searchHelper;
    /**
     * Rows the adapter shows. This is null until the first search, replaced by onComplete, and
     * cleared whenever a footer is shown.
     */
    List<ContactItemView.ItemData> results;
    /**
     * Set from the intent. When true, tapping a result hands its entity to ContactPicker instead
     * of opening its detail.
     */
    boolean selectorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        showToolbar(false);

        // 弹出软键盘并调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 初始化列表
        resultList = (SwipeButtonListView) findViewById(R.id.contacts_search_result_list);
        resultList.setOnItemClickListener(this);

        // 初始化Header
        headerView = ViewGroup.inflate(this, R.layout.item_global_search_head, null);
        // The header holds the search bar and the close button, so list positions are one higher
        // than indexes into results.
        resultList.addHeaderView(headerView);

        // 初始化底部
        invitationFooter = ViewGroup.inflate(this, R.layout.item_global_search_footer_invitation, null);
        noSupportFooter = ViewGroup.inflate(this, R.layout.item_global_search_footer_nosupport, null);
        // Both footers start hidden. updateNavigationButtons and showInvitation each show one of
        // them and hide the other.
        invitationFooter.setVisibility(View.GONE);
        noSupportFooter.setVisibility(View.GONE);
        resultList.setFooterDividersEnabled(false);
        resultList.addFooterView(invitationFooter);
        resultList.addFooterView(noSupportFooter);
        invitationFooter.setOnClickListener(this);

        // 初始化搜索栏
        searchBar = (SearchBar) headerView.findViewById(R.id.contacts_search_search_bar);
        searchBar.setOnTextChangedDelayedListener(this);
        searchBar.setOnEditorActionListener(this);

        // 初始化适配器
        adapter = new SearchResultAdapter();
        resultList.setAdapter(adapter);

        // 所有的联系人
        searchHelper = new ContactSearcher();
        // The include flags from handleIntent are set here, before the worker thread below calls
        // reloadData.
        searchHelper.setGroupMode(2);
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        headerView.findViewById(R.id.contacts_search_btn_close).setOnClickListener(this);

        // 加载联系人
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            public void run() {
                searchHelper.reloadData();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the searcher's own registrations alongside this activity's EventBus
        // registration.
        searchHelper.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onComplete(@NonNull List<ContactItemView.ItemData> result) {
        // Results can arrive after the screen is gone, and they are dropped in that case.
        if (!isDestroyed()) {
            // A new result set hides any footer left by an earlier server lookup.
            findRightButtonItem();
            results = result;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextChanged(SearchBar searchBar, CharSequence s) {
        // Clearing the text empties the list locally without calling the searcher.
        if (s.length() == 0) {
            findRightButtonItem();
            results = new ArrayList<>();
            adapter.notifyDataSetChanged();
        } else {
            searchHelper.search(s.toString(), this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The server lookup runs only when the network search entry is enabled and there is text.
        // The method returns true either way, which consumes the action.
        if (searchHelper.isIncludeSearchItem() && !TextUtils.isEmpty(v.getText().toString())) {
            updateVirtualKeyHeight();
        }
        return true;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_search_invitation:
                // 跳转手机通邀请好友
                String searchText = searchBar.getText().toString();
                Intent intent = new Intent();
                // The raw search text goes into both the name and the mobile extras of the
                // invitation screen.
                intent.putExtra("intent_key_contact_name", searchText);
                intent.putExtra("intent_key_contact_mobile", searchText);
                ActivityManager.getActivityManager().startWithAction(".activity.information.Invitation", intent);
                break;
            case R.id.contacts_search_btn_close:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof ContactItemView) {
            // position - 1 skips the header row. An entry without an entity is the network search
            // item, and tapping it runs the server lookup instead of opening anything.
            if (results.get(position - 1).entity == null) {
                updateVirtualKeyHeight();
            } else if (selectorMode) {
                Object entity = results.get(position - 1).entity;
                // Only IEntity instances are delivered; any other entity is ignored.
                if (entity instanceof IEntity) {
                    ContactPicker.deliverEntity((IEntity) entity);
                }
            } else {
                ((ContactItemView) view).openDetail();
            }
        }
    }

    private void handleIntent(Intent intent) {
        searchHelper.setIncludeUsers(intent.getBooleanExtra(INTENT_KEY_SEARCH_FRIEND, true));
        searchHelper.setIncludeGroups(intent.getBooleanExtra(INTENT_KEY_SEARCH_GROUP, true));
        searchHelper.setIncludeContacts(intent.getBooleanExtra(INTENT_KEY_SEARCH_CONTACT, true));
        searchHelper.setIncludeSearchItem(intent.getBooleanExtra(INTENT_KEY_SEARCH_NETWORK, true));
        // Selector mode has no public key constant and defaults to false.
        selectorMode = intent.getBooleanExtra("INTENT_KEY_SELECTOR_MODE", false);
    }

    /**
     * Runs the server lookup for the search text. A keyword that StringUtils.isNumeric rejects
     * shows the no-support footer without sending a request. A numeric keyword goes to
     * searchUsersRequest with a loading indicator. A non-empty JSONArray reply opens the first
     * user's information, with source 1 if the keyword passes isMobile and 4 otherwise. Any other
     * reply shows the invitation footer.
     */
    private void updateVirtualKeyHeight() {
        final String keyword = searchBar.getText().toString();
        if (!StringUtils.isNumeric(keyword)) {
            updateNavigationButtons();
        } else {
            ApiRequests.searchUsersRequest(keyword).setShowLoading(true)
                    .setCallback(new HttpCallbackEmptyImplements() {
                        @Override
                        public void onSuccess(MSHttpRequest request, Object data) {
                            if (data instanceof JSONArray && ((JSONArray) data).length() > 0) {
                                JSONObject jsonObject = ((JSONArray) data).optJSONObject(0);
                                if (StringUtils.isMobile(keyword)) {
                                    CommonInformationActivity.showUserInformation(jsonObject.optString("contactUserId"),
                                            1);
                                } else {
                                    CommonInformationActivity.showUserInformation(jsonObject.optString("contactUserId"),
                                            4);
                                }
                            } else {
                                showInvitation();
                            }
                        }
                    }).execute();
        }
    }

    /**
     * 隐藏底部提示
     */
    private void findRightButtonItem() {
        noSupportFooter.setVisibility(View.GONE);
        invitationFooter.setVisibility(View.GONE);
    }

    /**
     * Clears results and switches to the no-support footer, so the list then shows only the header
     * and that footer.
     */
    private void updateNavigationButtons() {
        if (results != null) {
            results.clear();
        }
        noSupportFooter.setVisibility(View.VISIBLE);
        invitationFooter.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Works like updateNavigationButtons but shows the invitation footer, and tapping that footer
     * opens the invitation screen with the search text.
     */
    private void showInvitation() {
        if (results != null) {
            results.clear();
        }
        noSupportFooter.setVisibility(View.GONE);
        invitationFooter.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Event 1 from ContactPicker closes this screen, but only in selector mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSelectorEvent(ContactPicker.SelectorEvent event) {
        if (event.what == 1
                && selectorMode) {
            finish();
        }
    }

    /**
     * Reads the activity's results field directly, so every change to that field must be followed
     * by notifyDataSetChanged.
     */
    private class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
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
            }

            ContactItemView itemView = (ContactItemView) convertView;
            ContactItemView.ItemData itemData = results.get(position);
            // Search rows are never deletable here, whatever value the searcher set.
            itemData.deletable = false;
            itemView.bind(itemData, false);

            // updateGroupTitleVisibility receives the previous row's group title, and null for the
            // first row.
            if (position == 0) {
                itemView.updateGroupTitleVisibility(position, null);
            } else {
                itemView.updateGroupTitleVisibility(position, results.get(position - 1).groupTitle);
            }

            return convertView;
        }
    }
}
