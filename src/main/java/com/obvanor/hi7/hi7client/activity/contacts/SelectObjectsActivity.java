/*
 * Shows recent conversations as pickable targets and collects a single choice or a multi-selection
 * that ContactPicker receives as entities. getData loads the conversations on a worker thread and
 * builds the list adapter on the main thread. The friends and group tabs open separate pickers
 * whose returned IDs addSelectedTargets merges into selectedConversations. That list backs the
 * selection grid, the count label and the OK button. Back, the navigation button and cancel
 * outside multiple mode call ContactPicker.cancelPending, and a SelectorEvent with what == 1
 * closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Conversation;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectObjectsActivity extends ToolbarActivity {

    private TextView friendsTab;
    private TextView groupTab;
    public static final String TAG = SelectObjectsActivity.class.getName();
    private ListView conversationList;
    /**
     * Stays null until getData's onPostExecute runs, and conversationAdapter is created at the
     * same time.
     */
    private List<Conversation> conversations;
    private boolean multipleMode;
    private GridView selectedGrid;
    private LinearLayout confirmLayout;
    private TextView countView;
    private SelectedObjectsAdapter selectedAdapter;
    private ConversationSelectAdapter conversationAdapter;
    private TextView multipleButton;

    /**
     * Request code for the group picker; the result is accepted only when it comes back with
     * SelectGroupActivity.SELECT_OBJECT_FOR_GROUP_RESPONSE.
     */
    public static final int SELECT_OBJECT_FOR_GROUP_REQUEST = 6000;
    /**
     * Overwritten with each group picker result, then trimmed by addSelectedTargets to the IDs
     * that have no listed conversation.
     */
    private List<String> selectedGroupIds = new ArrayList<>();
    private List<String> selectedUserIds = new ArrayList<>();
    /**
     * Single source of the selection: the grid adapter, the count label, OK and both picker
     * launches all read it, and groups and users returned by the pickers are appended to it.
     */
    private ArrayList<Conversation> selectedConversations = new ArrayList<>();
    /**
     * Request code for the friends picker, paired with
     * SelectFriendsActivity.SELECT_OBJECT_FOR_USER_RESPONSE in onActivityResult.
     */
    public static final int SELECT_OBJECT_FOR_USER_REQUEST = 6002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_objects);
        updateVirtualKeyHeight();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Tells ContactPicker that no entity will come from this pick before the screen closes.
        ContactPicker.cancelPending();
        super.onBackPressed();
    }

    @Override
    protected boolean onNavigationLeftButtonClick() {
        ContactPicker.cancelPending();
        return super.onNavigationLeftButtonClick();
    }

    private void updateVirtualKeyHeight() {
        showToolbar(false);
        friendsTab = (TextView) findViewById(R.id.tv_select_friends);
        friendsTab.setOnClickListener(this);
        groupTab = (TextView) findViewById(R.id.tv_select_group);
        groupTab.setOnClickListener(this);
        conversationList = (ListView) findViewById(R.id.lv_select_objects);
        conversationList.setOnItemClickListener(new ConversationItemClickListener());
        countView = (TextView) findViewById(R.id.txt_count);
        selectedGrid = (GridView) findViewById(R.id.gv_selected_obj);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        multipleButton = (TextView) findViewById(R.id.tv_multiple);
        confirmLayout.setOnClickListener(this);
        multipleButton.setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_ok).setOnClickListener(this);
        selectedAdapter = new SelectedObjectsAdapter();
        selectedGrid.setAdapter(selectedAdapter);
        // Runs last, after every view is bound, because applyConversations assigns the adapter to
        // conversationList.
        getData();
    }

    public void getData() {
        GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object loadParam) {
                return loadConversations(loadParam);
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                applyConversations((List<Conversation>) result);
            }

            @Nullable
            protected List<Conversation> loadConversations(@Nullable Object loadParam) {
                // Runs on the worker thread; the list is published to the activity only in
                // applyConversations.
                return ImManager.getInstance().getConversations(true);
            }

            protected void applyConversations(@Nullable List<Conversation> result) {
                conversations = result;
                conversationAdapter = new ConversationSelectAdapter(SelectObjectsActivity.this, conversations);
                conversationList.setAdapter(conversationAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                if (multipleMode) {
                    confirmLayout.setVisibility(View.INVISIBLE);
                    multipleButton.setVisibility(View.VISIBLE);
                    multipleMode = false;
                    conversationAdapter.setCheckable(false);
                    // Clears the selection and unchecks every listed conversation, so leaving
                    // multiple mode throws away what was picked.
                    updateNavigationButtons();
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    ContactPicker.cancelPending();
                    // Calls the superclass directly, so cancelPending runs once here and not a
                    // second time in this class's onBackPressed.
                    super.onBackPressed();
                }
                break;
            case R.id.txt_ok:
                findRightButtonItem();
                break;
            case R.id.tv_multiple:
                // Multiple mode cannot start before the conversations have loaded, because the
                // adapter is still null until then.
                if (!multipleMode && conversationAdapter != null) {
                    confirmLayout.setVisibility(View.VISIBLE);
                    multipleButton.setVisibility(View.INVISIBLE);
                    multipleMode = true;
                    conversationAdapter.setCheckable(true);
                }
                break;
            case R.id.tv_select_friends: {
                // Users already selected through private conversations are passed to the friends
                // picker as not optional.
                ArrayList<String> notOptional = new ArrayList<>();
                for (Conversation e : selectedConversations) {
                    if (e.getConversationType().equals("private")) {
                        notOptional.add(e.getTargetId());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_MULTIPLE", multipleMode);
                intent.putExtra("INTENT_KEY_IS_FOR_CREATE_GROUP", false);
                intent.putStringArrayListExtra("INTENT_KEY_NOT_OPTIONAL", notOptional);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.contacts.SelectFriends", intent, SELECT_OBJECT_FOR_USER_REQUEST);
            }
            break;
            case R.id.tv_select_group: {
                Intent intent = new Intent();
                // SelectGroupActivity reads these two extras and disables groups that are already
                // selected.
                intent.putParcelableArrayListExtra("selectedList", selectedConversations);
                intent.putExtra("isMultiple", multipleMode);
                ActivityManager.getActivityManager().startWithActionForResult(".activity.contacts.SelectGroup", intent, SELECT_OBJECT_FOR_GROUP_REQUEST);
            }
            break;
            default:
                break;
        }
    }

    private void findRightButtonItem() {
        // OK with an empty selection only shows a toast and leaves the screen open.
        if (selectedConversations.size() < 1) {
            ToastHelper.showToast(R.string.groupdata_008);
        } else {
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
                    CommonEntity entity;
                    for (Conversation e : selectedConversations) {
                        // Each conversation is turned back into its Group or UserInfo by target
                        // ID; other conversation types add nothing.
                        if (e.getConversationType().equals("group")) {
                            Group group = ContactManager.getInstance().getGroup(e.getTargetId());
                            entity = CommonEntity.entityToCommonEntity(group, CommonEntity.class);
                            // A conversion that yields null is skipped, so the delivered list can
                            // be shorter than the selection.
                            if (entity != null)
                                entities.add(entity);
                        } else if (e.getConversationType().equals("private")) {
                            UserInfo user = ContactManager.getInstance().getUserInfo(e.getTargetId());
                            entity = CommonEntity.entityToCommonEntity(user, CommonEntity.class);
                            if (entity != null)
                                entities.add(entity);
                        }
                    }
                    return entities;
                }

                protected void sendEntities(@Nullable ArrayList<CommonEntity> result) {
                    ContactPicker.deliverEntities(result);
                }
            });
        }
    }

    private void updateNavigationButtons() {
        // Only conversations in the loaded list are unchecked; entries added from picker results
        // are simply dropped from the selection.
        selectedConversations.clear();
        for (int i = 0; i < conversations.size(); i++) {
            conversations.get(i).setChecked(false);
        }
        countView.setText("0");
        selectedGrid.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsSelectorEvent(ContactPicker.SelectorEvent action) {
        if (action.what == 1) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the matching response code must agree; any other result,
        // including a cancel, is ignored.
        if (requestCode == SELECT_OBJECT_FOR_GROUP_REQUEST && resultCode == SelectGroupActivity.SELECT_OBJECT_FOR_GROUP_RESPONSE) {
            if (data != null) {
                selectedGroupIds = data.getExtras().getStringArrayList("selectedGroupId");
                if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
                    // 1 picks the group branch of addSelectedTargets and 2 the user branch.
                    addSelectedTargets(1);
                }
            }
        } else if (requestCode == SELECT_OBJECT_FOR_USER_REQUEST && resultCode == SelectFriendsActivity.SELECT_OBJECT_FOR_USER_RESPONSE) {
            if (data != null) {
                selectedUserIds = data.getExtras().getStringArrayList("selectedUserId");
                if (selectedUserIds != null && selectedUserIds.size() > 0) {
                    addSelectedTargets(2);
                }
            }
        }
    }

    private void addSelectedTargets(int type) {
        if (type == 1) {
            // Example: if the group picker returns g1 and g2 and only g1 has a listed group
            // conversation, that conversation is checked and added, g1 is removed from the IDs,
            // and g2 becomes a new conversation built from the contact manager's group data.
            List<String> removeIds = new ArrayList<>();
            for (String id : selectedGroupIds) {
                for (Conversation e : conversations) {
                    if (e.getConversationType().equals("group") && e.getTargetId().equals(id)) {
                        e.setChecked(true);
                        selectedConversations.add(e);
                        removeIds.add(id);
                    }
                }
            }
            selectedGroupIds.removeAll(removeIds);
            // These groups have no listed conversation, so each is represented by a fresh checked
            // Conversation that exists only in the selection.
            for (String id : selectedGroupIds) {
                Conversation conversation = new Conversation();
                Group group = ContactManager.getInstance().getGroup(id);
                conversation.setTargetId(group.getGroupId());
                conversation.setHeadUrl(group.getHeadImg());
                conversation.setConcersationType("group");
                conversation.setNickName(group.getName());
                conversation.setChecked(true);
                conversation.setGroupMemberCount(group.getMemberNums());
                selectedConversations.add(conversation);
            }
        } else {
            List<String> removeIds = new ArrayList<>();
            for (String id : selectedUserIds) {
                for (Conversation e : conversations) {
                    if (e.getConversationType().equals("private") && e.getTargetId().equals(id)) {
                        e.setChecked(true);
                        selectedConversations.add(e);
                        removeIds.add(id);
                    }
                }
            }
            selectedUserIds.removeAll(removeIds);
            for (String id : selectedUserIds) {
                Conversation conversation = new Conversation();
                UserInfo info = ContactManager.getInstance().getUserInfo(id);
                // A user ID with no stored UserInfo is skipped and does not reach the selection.
                if (info != null) {
                    conversation.setChecked(true);
                    conversation.setNickName(info.getNickName());
                    conversation.setConcersationType("private");
                    conversation.setHeadUrl(info.getHeadImg());
                    conversation.setTargetId(info.getUserId());
                    selectedConversations.add(conversation);
                }
            }
        }
        // Redraws the list for the newly checked rows, shows the grid and adds 10dp of top and
        // bottom padding while it still has no height, as the click listener does.
        conversationAdapter.notifyDataSetChanged();
        selectedGrid.setVisibility(View.VISIBLE);
        if (selectedGrid.getHeight() == 0)
            selectedGrid.setPadding(0, Dimension.dip2px(10), 0, Dimension.dip2px(10));
        selectedAdapter.notifyDataSetChanged();
        // Same 99+ cap as the click path, so 100 selected items show 99+.
        String countText = selectedConversations.size() > 99 ? "99+" : String.valueOf(selectedConversations.size());
        countView.setText(countText);
    }

    private class SelectedObjectsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Mirrors selectedConversations, so the grid changes only after notifyDataSetChanged
            // is called on this adapter.
            return selectedConversations.size();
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
            Conversation entity = selectedConversations.get(position);
            CircleImageView imageView;
            // 每次都新建头像视图，不复用 convertView
            if (true) {
                imageView = new CircleImageView(SelectObjectsActivity.this);
                // Each avatar is a 36dp square.
                imageView.setLayoutParams(new AbsListView.LayoutParams(Dimension.dip2px(36), Dimension.dip2px(36)));
            } else {
                imageView = (CircleImageView) convertView;
            }

            // The head URL is resolved through BusinessRequest first; a failed load shows the
            // default avatar.
            Glide.with(SelectObjectsActivity.this).load(BusinessRequest.resolveImageUrl(entity.getHeadUrl())).error(R.drawable.default_avatar).into(imageView);
            return imageView;
        }
    }

    class ConversationItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (multipleMode) {
                // Checks are kept on the Conversation objects, so the list adapter and this
                // listener share the same state.
                selectedGrid.setVisibility(View.VISIBLE);
                conversations.get(position).setChecked(!conversations.get(position).isChecked());
                if (conversations.get(position).isChecked()) {
                    selectedConversations.add(conversations.get(position));
                    if (selectedGrid.getHeight() == 0)
                        selectedGrid.setPadding(0, Dimension.dip2px(10), 0, Dimension.dip2px(10));
                    // Example: with 5 columns, the 15th selection fills three rows and the grid
                    // height is frozen at its current value; below 15 it goes back to wrap
                    // content, so the grid grows by itself only up to three rows.
                    if (selectedConversations.size() == selectedGrid.getNumColumns() * 3) {
                        ViewGroup.LayoutParams param = selectedGrid.getLayoutParams();
                        param.height = selectedGrid.getHeight();
                        selectedGrid.setLayoutParams(param);
                    } else if (selectedConversations.size() < selectedGrid.getNumColumns() * 3) {
                        ViewGroup.LayoutParams param = selectedGrid.getLayoutParams();
                        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        selectedGrid.setLayoutParams(param);
                    }
                } else {
                    // Removes by object identity or equality on the listed conversation; once the
                    // selection is empty the grid padding is removed.
                    selectedConversations.remove(conversations.get(position));
                    if (selectedConversations.size() == 0)
                        selectedGrid.setPadding(0, 0, 0, 0);
                }
                selectedAdapter.notifyDataSetChanged();
                conversationAdapter.notifyDataSetChanged();
                // Past three rows, for example 16 selections in 5 columns, the grid scrolls to
                // position 14 so the newest avatars stay in view.
                if (selectedConversations.size() > selectedGrid.getNumColumns() * 3)
                    selectedGrid.smoothScrollToPositionFromTop(selectedConversations.size() - 2, 0);
                String countText = selectedConversations.size() > 99 ? "99+" : String.valueOf(selectedConversations.size());
                countView.setText(countText);
            } else {
                // In single mode the tap delivers the UserInfo or Group looked up by the
                // conversation's target ID, according to its type.
                if (conversations.get(position).getConversationType().equals("private"))
                    ContactPicker.deliverEntity(ContactManager.getInstance().getUserInfo(conversations.get(position).getTargetId()));
                if (conversations.get(position).getConversationType().equals("group"))
                    ContactPicker.deliverEntity(ContactManager.getInstance().getGroup(conversations.get(position).getTargetId()));
            }
        }
    }
}
