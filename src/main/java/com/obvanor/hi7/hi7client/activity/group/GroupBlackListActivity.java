/*
 * Shows a group's blacklisted members and opens a member's profile on tap. onCreate sets up the
 * list and adapter, then reads the group id and creator from the intent and asks ContactManager to
 * load the blacklist. On success the result is copied into the shared blackList and passed to the
 * adapter together with the group id and creator.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;

import java.util.ArrayList;

public class GroupBlackListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private GroupBlackListAdapter adapter;
    private SwipeButtonListView listView;
    private String groupId;
    private String creator;
    /**
     * The same instance is handed to the adapter and indexed by onItemClick, so list positions map
     * directly onto it.
     */
    private ArrayList<Group.GroupBlackListEntity> blackList = new ArrayList<Group.GroupBlackListEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_black_list);
        setTitle("黑名单");
        listView = (SwipeButtonListView) findViewById(R.id.group_black_list);
        listView.setOnItemClickListener(this);
        adapter = new GroupBlackListAdapter(this);
        listView.setAdapter(adapter);
        // Runs after the adapter is set because the load callback calls adapter.setData.
        updateVirtualKeyHeight();
    }

    /**
     * 读取群信息并加载群黑名单
     */
    private void updateVirtualKeyHeight() {
        groupId = getIntent().getStringExtra("intent_key_group_id");
        creator = getIntent().getStringExtra("creator");
        ContactManager.getInstance().loadBlackList(groupId, new DataCallback() {
            @Override
            public void onFailure(@Nullable Object exception) {
                onBlackListError((Exception) exception);
            }

            @Override
            public void onSuccess(@Nullable Object result) {
                // Raw unchecked cast; element types are checked below.
                ArrayList<Group.GroupBlackListEntity> blackLists = (ArrayList) result;
                onBlackListLoaded(blackLists);
            }

            public void onBlackListLoaded(@Nullable ArrayList<Group.GroupBlackListEntity> result) {
                // Clearing first means a repeat load replaces the entries instead of appending,
                // and a null or empty result still reaches setData as an empty list.
                blackList.clear();
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        // Keeps only blacklist entities, dropping anything else the raw list may
                        // hold.
                        if (result.get(i) instanceof Group.GroupBlackListEntity) {
                            blackList.add(result.get(i));
                        }
                    }
                }
                adapter.setData(blackList, groupId, true, creator);
            }

            public void onBlackListError(@Nullable Exception exception) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes blackList, whose order is the order passed to the adapter.
        CommonInformationActivity.showUserInformation(blackList.get(position).getUserId(),
                0);
    }
}
