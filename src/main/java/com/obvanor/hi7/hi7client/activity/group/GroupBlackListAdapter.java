/*
 * Shows a group's blacklist as ContactItemView rows and lets the group owner remove entries.
 * setData stores the list and the group details, and a BackgroundTask builds one ItemData per
 * entity on a worker thread. On completion those rows replace items, a second worker job swaps
 * nick names for contact remarks, and the list is redrawn. items and blackList are kept
 * index-parallel: a removal finds the row's index in items and uses the same index in blackList. A
 * tapped delete goes from onClickDelete to removeMember, which checks the session user before
 * asking ContactManager to remove the entry.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.WorkThreadQueue;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.ContactItemView.ItemData;
import com.obvanor.hi7.hi7client.widget.ContactItemView.OnDeleteClickListener;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;

public class GroupBlackListAdapter extends BaseAdapter implements OnDeleteClickListener {
    private ArrayList<Group.GroupBlackListEntity> blackList;
    Context context;
    private String groupId;
    LayoutInflater inflater;
    ArrayList<ItemData> items;
    /**
     * Holds the isOwner flag from setData and is passed to every row's bind call.
     */
    private boolean isManager;
    /**
     * Compared with the session user's id in removeMember, where equals is called on it, so
     * setData must have run with a non-null value before any delete is tapped.
     */
    private String ownerId;

    public GroupBlackListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>();
    }

    /**
     * Until the posted task completes, items is still the empty list from the constructor and
     * getCount returns 0. The adapter keeps the caller's list object itself, so removals in
     * removeMember also shrink the caller's list.
     */
    public void setData(ArrayList<Group.GroupBlackListEntity> blackList, String groupId, boolean isOwner, String ownerId) {
        this.blackList = blackList;
        this.groupId = groupId;
        this.isManager = isOwner;
        this.ownerId = ownerId;
        final ArrayList<Group.GroupBlackListEntity> fblackList = blackList;
        WorkThreadQueue.getInstance().postToWork(blackList, new BackgroundTask() {
            @Override
            @Nullable
            protected Object doInBackground(@Nullable Object obj) {
                return buildItems((ArrayList) obj);
            }

            @Override
            protected void onPostExecute(@Nullable Object obj) {
                applyItems((ArrayList) obj);
            }

            @Nullable
            protected ArrayList<ItemData> buildItems(@Nullable ArrayList<Group.GroupBlackListEntity> fmembers) {
                ArrayList<ItemData> fImdata = new ArrayList<>();
                int size = fmembers.size();
                for (int i = 0; i < size; i++) {
                    ItemData item = new ItemData();
                    Group.GroupBlackListEntity entity = GroupBlackListAdapter.this.blackList.get(i);
                    item.nickName = entity.getNickName();
                    item.headImage = entity.getHeadImg();
                    item.trailText = String.valueOf(entity.getAge());
                    item.subText = entity.getUserSex();
                    // the list position at build time
                    item.entity = i;
                    fImdata.add(item);
                }
                return fImdata;
            }

            // Runs when doInBackground has finished. The list is redrawn at once with nick names;
            // updateRemarks edits the same ItemData objects later and issues no notify, so remarks
            // appear the next time rows are bound.
            protected void applyItems(@Nullable ArrayList<ItemData> fItems) {
                GroupBlackListAdapter.this.items = fItems;
                updateRemarks(fblackList, fItems);
                GroupBlackListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    // Replaces nick names with the contact remark where one is set.
    private void updateRemarks(final ArrayList<Group.GroupBlackListEntity> blackList, final ArrayList<ItemData> items) {
        // The loop size comes from blackList, so items must hold at least as many entries. A
        // contact with an empty remark gets the entity's nick name back, and a user with no
        // contact record keeps the name set in buildItems.
        final int size = blackList.size();
        WorkThreadQueue.getInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    String s;
                    ItemData itemData = items.get(i);
                    Group.GroupBlackListEntity entity = blackList.get(i);
                    UserInfo userInfo = ContactManager.getInstance().getUserInfo(entity.getUserId());
                    if (userInfo != null) {
                        if (TextUtils.isEmpty(userInfo.getRemark())) {
                            s = entity.getNickName();
                        } else {
                            s = userInfo.getRemark();
                        }
                        itemData.nickName = s;
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter creates is a ContactItemView, so a recycled view can be cast
        // directly. Delete is enabled and this adapter is set as the listener on each bind.
        if (convertView == null) {
            convertView = new ContactItemView(parent.getContext());
        }
        ContactItemView item = (ContactItemView) convertView;
        ItemData data = this.items.get(position);
        item.bind(data, this.isManager);
        item.setDeletable(true);
        item.setOnClickDeleteListener(this);
        // Only the first row gets the title visibility call, with a null title.
        if (position == 0) {
            item.updateGroupTitleVisibility(position, null);
        }
        return convertView;
    }

    @Override
    public void onClickDelete(ContactItemView contactItemView) {
        removeMember(contactItemView);
    }

    private void removeMember(final ContactItemView contactItemView) {
        final ItemData data = contactItemView.getData();
        // The current index of the tapped row in items, which runs parallel to blackList.
        final int position = this.items.indexOf(data);
        // indexOf matches on the row's ItemData, so a row whose data is no longer in items is
        // ignored without any feedback.
        if (position >= 0 && position < this.blackList.size()) {
            Group.GroupBlackListEntity entity = this.blackList.get(position);
            if (entity != null) {
                // The session user can't remove their own entry; a toast is shown and no request
                // is sent.
                if (SessionManager.getInstance().isUserName(entity.getUserId())) {
                    ToastHelper.showToast(R.string.groupdata_011);
                    return;
                }
                String myId = SessionManager.getInstance().getAccount().getUserId();
                // Only the group owner sends the removal request; anyone else gets the group_032
                // toast.
                if (this.ownerId.equals(myId)) {
                    ContactManager.getInstance().updateGroupNotice(this.groupId, entity.getUserId(), new DataCallback<String, Exception>() {
                        @Override
                        public void onSuccess(@Nullable String success) {
                            ToastHelper.showToast("移除成员成功！");
                            // The index is looked up again because the lists can change while the
                            // request is in flight. The blackList entry is removed only if its
                            // head image still matches the row, while the row leaves items
                            // whenever it is found.
                            int index = GroupBlackListAdapter.this.items.indexOf(data);
                            if ((index >= 0 && index < GroupBlackListAdapter.this.blackList.size())
                                    && TextUtils.equals(GroupBlackListAdapter.this.blackList.get(index).getHeadImg(), data.headImage)) {
                                GroupBlackListAdapter.this.blackList.remove(index);
                            }
                            if (index >= 0) {
                                GroupBlackListAdapter.this.items.remove(index);
                            }
                            GroupBlackListAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(@Nullable Exception ignore) {
                        }
                    });
                    return;
                } else {
                    ToastHelper.showToast(R.string.group_032);
                    return;
                }
            }
        }
    }
}
