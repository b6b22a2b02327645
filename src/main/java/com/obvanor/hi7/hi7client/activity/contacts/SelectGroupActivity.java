/*
 * Lets the user pick one or more groups from the contact manager's group list, either returning
 * their IDs to the caller or handing them straight to ContactPicker. onCreate reads the launch
 * extras, builds the views and posts GroupLoadTask, which builds one sorted row per group on a
 * worker thread and then swaps the rows in on the main thread. Clicks either deliver a single
 * group at once or, in selection mode, toggle rows into selectedGroups. The OK button then returns
 * the chosen group IDs or delivers them. A ContactPicker SelectorEvent with what == 1 closes the
 * screen.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectGroupActivity extends ToolbarActivity {

    private LinearLayout confirmLayout;
    private TextView countView;
    private TextView multipleButton;
    /**
     * Set once from the launching intent's isMultiple extra; selectionMode below starts equal to
     * it but is switched by the multiple and cancel buttons, so the two can differ.
     */
    private boolean isMultiple;
    private ListView groupListView;
    private SearchResultAdapter adapter;
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    private ArrayList<ContactItemView.ItemData> items = new ArrayList<>();
    /**
     * Result code that SelectObjectsActivity checks in onActivityResult, together with its own
     * request code 6000, before it reads the selectedGroupId extra.
     */
    public static int SELECT_OBJECT_FOR_GROUP_RESPONSE = 6001;
    /**
     * Conversations the caller has already chosen; any group among them is shown but cannot be
     * checked again.
     */
    private ArrayList<Conversation> selectedConversations;
    private boolean selectionMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);
        // The launching intent must carry extras with the selectedList and isMultiple keys, which
        // SelectObjectsActivity puts when it opens this screen.
        selectedConversations = getIntent().getExtras().getParcelableArrayList("selectedList");
        isMultiple = getIntent().getExtras().getBoolean("isMultiple");
        selectionMode = isMultiple;
        // Must run before findRightButtonItem, which uses confirmLayout and multipleButton
        // assigned here; selectionMode is already set, so the posted load task sees the right
        // checkable value.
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
        showToolbar(false);
        groupListView = (ListView) findViewById(R.id.lv_select_group);
        groupListView.setOnItemClickListener(new GroupItemClickListener());
        adapter = new SearchResultAdapter(this);
        // Rows arrive only when the task's onPostExecute runs; until then items is empty and the
        // list shows nothing.
        GlobalThreadQueue.shareInstance().postToWork(new GroupLoadTask());
        groupListView.setAdapter(adapter);
        countView = (TextView) findViewById(R.id.txt_count);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        multipleButton = (TextView) findViewById(R.id.tv_multiple);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        multipleButton.setOnClickListener(this);
    }

    private void findRightButtonItem() {
        if (isMultiple) {
            confirmLayout.setVisibility(View.VISIBLE);
            multipleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 异步加载群组列表任务
     */
    private class GroupLoadTask extends BackgroundTask {

        /**
         * Shadows the activity's items; it is filled on the worker thread and only handed to the
         * activity in applyGroupItems.
         */
        ArrayList<ContactItemView.ItemData> items;

        @Nullable
        @Override
        protected Object doInBackground(@Nullable Object loadParam) {
            return loadGroupItems(loadParam);
        }

        @Override
        protected void onPostExecute(@Nullable Object result) {
            applyGroupItems((Map<String, Integer>) result);
        }

        @Nullable
        protected Map<String, Integer> loadGroupItems(@Nullable Object loadParam) {
            List<Group> groupList = ContactManager.getInstance().getGroups();
            items = new ArrayList<>(groupList.size());
            for (Group targetEntity : groupList) {
                ContactItemView.ItemData item = new ContactItemView.ItemData();
                // Example: if selectedConversations holds a conversation of type group with target
                // g1, the row for group g1 gets checkEnabled false and taps on it are ignored in
                // selection mode.
                if (selectedConversations != null && selectedConversations.size() > 0) {
                    for (Conversation e : selectedConversations) {
                        if (e.getConversationType().equals("group") && e.getTargetId().equals(targetEntity.getGroupId()))
                            item.checkEnabled = false;
                    }
                }
                item.headImage = targetEntity.getHeadImg();
                item.nickName = targetEntity.getName();
                item.deletable = false;
                item.checkable = selectionMode;
                item.entity = targetEntity;
                items.add(item);
            }
            // The sorted order is the order the adapter shows; the index map built from it is
            // passed on, but applyGroupItems does not use it.
            Collections.sort(items, new ContactItemView.ItemComparator());
            return ContactItemView.buildIndexMap(items);
        }

        protected void applyGroupItems(@Nullable Map<String, Integer> result) {
            // Replaces the activity's list on the main thread so the click listener's position
            // lookups match what the adapter shows.
            SelectGroupActivity.this.items = items;
            adapter.setItems(items);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSelectorEvent(ContactPicker.SelectorEvent action) {
        // Another picker screen ends the whole picking flow by posting what == 1.
        if (action.what == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                // With nothing selected, or outside selection mode, cancel closes the screen
                // instead of just leaving selection mode.
                if (selectionMode && selectedGroups.size() > 0) {
                    confirmLayout.setVisibility(View.INVISIBLE);
                    multipleButton.setVisibility(View.VISIBLE);
                    selectionMode = false;
                    clearSelection();
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
                break;
            case R.id.txt_ok:
                // Only the else branch is skipped here: it runs when selectedConversations is
                // non-null and empty, at least one group is picked and the screen was not opened
                // in multiple mode. Example: opened with isMultiple false and an empty list, the
                // user turns on multiple mode and picks two groups, and OK delivers them directly.
                if ((selectedConversations == null || selectedConversations.size() != 0 || selectedGroups.size() <= 0) || isMultiple) {
                    if (selectedGroups.size() == 0) {
                        ToastHelper.showToast(R.string.groupdata_008);
                    } else {
                        Intent intent = new Intent();
                        ArrayList<String> groupIds = new ArrayList<>();
                        for (Group groupEntity : selectedGroups) {
                            groupIds.add(groupEntity.getGroupId());
                        }
                        intent.putStringArrayListExtra("selectedGroupId", groupIds);
                        // The caller receives the IDs under selectedGroupId; the selected Group
                        // objects are not passed back.
                        setResult(SELECT_OBJECT_FOR_GROUP_RESPONSE, intent);
                        finish();
                    }
                } else {
                    updateNavigationButtons();
                }
                break;
            case R.id.tv_multiple:
                if (!selectionMode) {
                    confirmLayout.setVisibility(View.VISIBLE);
                    multipleButton.setVisibility(View.INVISIBLE);
                    selectionMode = true;
                    // Rows built while selectionMode was false are not checkable, so every row is
                    // switched here before the list redraws.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).checkable = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void updateNavigationButtons() {
        if (selectedGroups.size() < 1) {
            ToastHelper.showToast(R.string.groupdata_008);
        } else {
            // Converts each selected Group to a CommonEntity on the worker thread, then passes the
            // list to ContactPicker on the main thread.
            GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask() {
                @Nullable
                @Override
                protected Object doInBackground(@Nullable Object loadParam) {
                    return buildEntities(loadParam);
                }

                @Override
                protected void onPostExecute(@Nullable Object result) {
                    sendEntities((ArrayList<CommonEntity>) result);
                }

                @Nullable
                protected ArrayList<CommonEntity> buildEntities(@Nullable Object loadParam) {
                    ArrayList<CommonEntity> entities = new ArrayList<>();
                    for (Group memberEntity : selectedGroups) {
                        entities.add(CommonEntity.entityToCommonEntity(memberEntity, CommonEntity.class));
                    }
                    return entities;
                }

                protected void sendEntities(@Nullable ArrayList<CommonEntity> result) {
                    ContactPicker.deliverEntities(result);
                }
            });
        }
    }

    private void clearSelection() {
        // Resets selectedGroups and every row's checkable and checked flags so the list and count
        // view agree again.
        selectedGroups.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checkable = false;
            if (items.get(i).checked)
                items.get(i).checked = false;
        }
        countView.setText("0");
        adapter.notifyDataSetChanged();
    }

    class GroupItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the activity's items, which applyGroupItems keeps identical to the adapter's
            // rows.
            final ContactItemView.ItemData item = items.get(position);
            if (selectionMode) {
                if (item.checkEnabled) {
                    ((ContactItemView) view).setChecked(!item.checked);
                    // Adding or removing is decided by item.checked as it reads after the view has
                    // been toggled.
                    if (item.checked) {
                        selectedGroups.add((Group) item.entity);
                    } else {
                        selectedGroups.remove((Group) item.entity);
                    }
                    adapter.notifyDataSetChanged();

                    // Caps the label: 100 selected groups show 99+, while 99 shows 99.
                    String countText = selectedGroups.size() > 99 ? "99+" : String.valueOf(selectedGroups.size());
                    countView.setText(countText);
                }
            } else {
                // Outside selection mode a tap delivers that one group to ContactPicker without
                // returning a result to the caller.
                final Group group = (Group) item.entity;
                if (group != null) {
                    ContactPicker.deliverEntity(group);
                }
            }
        }
    }
}
