/*
 * Fetches pages of discoverable groups and feeds them to a GroupRecommendAdapter. requestGroupList
 * sends the page request and passes the raw response to its callback. loadGroupList takes such a
 * response and parses it on a worker thread, keeping only entries whose isDelete field is 1. When
 * parsing ends it updates the adapter's load-more state, adds the groups and posts a RefreshEvent.
 * The shared instance carries pageSize across calls, since each parsed response overwrites it.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.support.annotation.Nullable;

import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.activity.group.adapter.GroupRecommendAdapter;
import com.obvanor.hi7.hi7client.activity.group.model.GroupInfo;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView.LoadState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListLoader {
    public static final int TYPE_LIST_UPDATE = 1;
    public static final int TYPE_LOAD_MORE = 2;
    /**
     * Created lazily by getInstance with no locking; every caller shares its pageSize and total.
     */
    private static GroupListLoader instance;
    /**
     * Starts at 20 and is replaced by the response's pageSize whenever total is above 0. It is
     * both the size asked for in requestGroupList and the threshold that ends load-more.
     */
    private int pageSize = 20;
    private int total;

    /**
     * Posted on the default EventBus with TYPE_LIST_UPDATE and an empty string, once after each
     * completed parse and once after each failed request.
     */
    public static class RefreshEvent extends EventBusEvent {
        public RefreshEvent(int eventType, Object data) {
            super(eventType, data);
        }
    }

    public static GroupListLoader getInstance() {
        if (instance == null) {
            instance = new GroupListLoader();
        }
        return instance;
    }

    /**
     * callback must be non-null, because both outcomes call it directly.
     */
    public void requestGroupList(final int updateType, int pageIndex, final DataCallback<Object, Object> callback) {
        BusinessRequest request = ApiRequests.discoverGroupsRequest(updateType, pageIndex, this.pageSize);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest httpRequest, Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(MSHttpRequest httpRequest, MSHttpException exception, @Nullable Object data) {
                // Only the exception message is passed to the caller. The same RefreshEvent that a
                // completed parse posts is then sent, so subscribers hear of the end of a request
                // in both cases.
                callback.onFailure(exception.getMessage());
                EventBus.getDefault().post(new RefreshEvent(TYPE_LIST_UPDATE, ""));
            }
        });
        request.execute();
    }

    public void loadGroupList(final GroupRecommendAdapter adapter, final Object data, final boolean isDone) {
        final List<GroupInfo> doubts = new ArrayList<>();
        GlobalThreadQueue.shareInstance().postToWork(data, new BackgroundTask() {
            // Number of entries the server returned in this page, before any filtering.
            private int pageItemCount;

            // Parsed groups are collected into doubts; the task result itself stays null.
            @Override
            @Nullable
            protected List<GroupInfo> doInBackground(@Nullable Object obj) {
                // Reads the captured data rather than obj; both refer to the response handed to
                // postToWork. A total of 0, or a missing total, skips parsing and leaves
                // pageItemCount at 0.
                JSONObject jBody = (JSONObject) data;
                GroupListLoader.this.total = jBody.optInt("total");
                if (GroupListLoader.this.total > 0) {
                    try {
                        // optInt yields 0 when pageSize is absent, and that 0 becomes the size of
                        // the next request.
                        GroupListLoader.this.pageSize = jBody.optInt("pageSize");
                        JSONArray list = jBody.getJSONArray("list");
                        pageItemCount = list.length();
                        for (int i = 0; i < list.length(); i++) {
                            GroupInfo groupInfo = new GroupInfo();
                            JSONObject item = list.optJSONObject(i);
                            groupInfo.setHeadImg(item.optString("headImg"));
                            groupInfo.setName(item.optString("name"));
                            groupInfo.setMemberNums(item.optInt("memberNums"));
                            groupInfo.setGroupId(item.optInt("groupId"));
                            groupInfo.setImAccount(item.optString("imAccount"));
                            groupInfo.setIsPrivate(item.optInt("isPrivate"));
                            // Unlike the opt calls, getInt and getString throw when isDelete,
                            // createDate or updateDate is missing. The catch sits outside the
                            // loop, so parsing stops at that entry and the groups gathered before
                            // it are kept.
                            groupInfo.setIsDelete(item.getInt("isDelete"));
                            groupInfo.setCreateDate(item.getString("createDate"));
                            groupInfo.setUpdateDate(item.getString("updateDate"));
                            groupInfo.setMaxMembers(item.optInt("limit"));
                            groupInfo.setCreator(item.optInt("creator"));
                            groupInfo.setLevel(item.optInt("chatCount"));
                            groupInfo.setJoined(item.optBoolean("belong"));
                            groupInfo.setDescription(item.optString("announcement"));
                            // TYPE_LIST_UPDATE is compared here as the value 1; entries with any
                            // other isDelete value are parsed but dropped.
                            if (item.getInt("isDelete") == TYPE_LIST_UPDATE) {
                                doubts.add(groupInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object obj) {
                deliverResult((List) obj);
            }

            // Works from the doubts list filled on the worker thread, not from foundDoubts. With
            // isDone, found groups first clear the adapter so this page replaces the list, and no
            // groups leave the state untouched. Without isDone, an empty page marks the end of the
            // list.
            protected void deliverResult(@Nullable List<GroupInfo> foundDoubts) {
                if (isDone) {
                    if (doubts.size() > 0) {
                        adapter.clearGroups();
                        adapter.getLoadMoreView().applyState(LoadState.NORMAL, true);
                    }
                } else if (doubts.isEmpty()) {
                    adapter.getLoadMoreView().applyState(LoadState.LOAD_NOT_MORE, true);
                } else {
                    adapter.getLoadMoreView().setLoadState(LoadState.LOAD_SUCCEED);
                }
                // This runs after the state set above and overrides it. For example, with pageSize
                // 20 and 12 returned entries, the view ends as LOAD_NOT_MORE even after LOAD_SUCCEED.
                if (pageItemCount < GroupListLoader.this.pageSize) {
                    adapter.getLoadMoreView().applyState(LoadState.LOAD_NOT_MORE, true);
                }
                // With total 0 and pageSize still 20, pageItemCount 0 is below it, so the view
                // ends at LOAD_NOT_MORE and an empty list is added.
                adapter.addGroups(doubts);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new RefreshEvent(TYPE_LIST_UPDATE, ""));
            }
        });
    }
}
