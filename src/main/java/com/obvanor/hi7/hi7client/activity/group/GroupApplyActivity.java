/*
 * Shows a group's join requests and lets the group creator agree to or refuse each one. onCreate
 * builds the list and its adapter first, then reads the group id, creator and name from the intent
 * and requests the request list from the server. The response's "list" array is turned into
 * ItemData rows on a worker thread by ApplyLoader, which posts back to the main thread to replace
 * the shared applies list and refresh the adapter. Swiping a row refuses and its right button
 * agrees; both send a request only when the signed-in account is the creator, and on success they
 * relabel the matching rows in place.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.entity.ContactInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.ContactItemView.ItemData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyActivity extends ToolbarActivity implements
        AdapterView.OnItemClickListener, ContactItemView.OnDeleteClickListener,
        ContactItemView.OnRightButtonClickListener {

    private SwipeButtonListView listView;
    private ApplyAdapter adapter;
    /**
     * Read by the adapter on the main thread; the loader builds a separate list and swaps it in on
     * the main thread, so the worker never touches the list being displayed.
     */
    private ArrayList<ItemData> applies = new ArrayList<ItemData>();
    private String groupId;
    private String creator;
    private String groupName;
    /**
     * RELATION_NONE            : 无操作
     * RELATION_AGREE           : 已同意
     * RELATION_REFUSE          : 已拒绝
     */
    public final int RELATION_NONE = 0;
    public final int RELATION_AGREE = 1;
    public final int RELATION_REFUSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_apply);
        setTitle("群成员申请");
        // The adapter must exist before the request starts, because the loader's main-thread step
        // calls adapter.notifyDataSetChanged when the response is parsed.
        findRightButtonItem();
        updateVirtualKeyHeight();
    }

    /**
     * 读取群信息并请求入群申请列表
     */
    private void updateVirtualKeyHeight() {
        // groupName feeds ApplyLoader's description text and creator gates both click handlers, so
        // these are set before any response can arrive.
        groupId = getIntent().getStringExtra("mGroupId");
        creator = getIntent().getStringExtra("mCreator");
        groupName = getIntent().getStringExtra("mGroupName");
        BusinessRequest request = ApiRequests.groupRequestListRequest(groupId);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                try {
                    // The result is treated as a JSON object holding a "list" array; if the key is
                    // missing the JSONException is only printed and the list stays empty.
                    JSONArray mJsonArray = ((JSONObject) result).getJSONArray("list");
                    // Parsing runs on the worker queue; ApplyLoader itself returns to the main
                    // thread before touching UI state.
                    GlobalThreadQueue.shareInstance().postToWork(new ApplyLoader(mJsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    /**
     * 初始化申请列表及其适配器
     */
    private void findRightButtonItem() {
        listView = (SwipeButtonListView) findViewById(R.id.group_apply_list);
        listView.setOnItemClickListener(this);
        adapter = new ApplyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClickDelete(final ContactItemView item) {
        // Only the creator can refuse; everyone else gets a toast and no request is sent.
        if (creator.equals(SessionManager.getInstance().getAccount().getUserId())) {
            BusinessRequest mBusinessRequest = ApiRequests.refuseGroupRequestRequest(
                    item.getData().alias, groupId);
            mBusinessRequest.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object result) {
                    // Rows are matched by alias (the applicant's user id), so every row with that
                    // id is relabeled, not just the swiped one. Clearing rightButtonText hides the
                    // agree button, and entity is left as it was.
                    for (int i = 0; i < applies.size(); i++) {
                        if (item.getData().alias.equals(applies.get(i).alias)) {
                            applies.get(i).rightText = "已拒绝";
                            applies.get(i).rightButtonText = "";
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            mBusinessRequest.execute();
        } else {
            toast(getString(R.string.group_034));
        }


    }

    @Override
    public void onClickRightButton(final ContactItemView item) {
        if (creator.equals(SessionManager.getInstance().getAccount().getUserId())) {
            BusinessRequest matchRequest = ApiRequests.agreeGroupRequestRequest(
                    item.getData().alias, groupId);
            matchRequest.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, Object result) {
                    for (int i = 0; i < applies.size(); i++) {
                        if (item.getData().alias.equals(applies.get(i).alias)) {
                            applies.get(i).rightText = "已同意";
                            applies.get(i).rightButtonText = "";
                            // A non-empty rightText together with entity false is what makes
                            // getView turn off swipe-delete for this row.
                            applies.get(i).entity = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            matchRequest.execute();
        } else {
            toast(getString(R.string.group_033));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped applicant's profile by user id; position indexes applies directly,
        // matching the adapter's order.
        CommonInformationActivity.showUserInformation(String.valueOf(applies.get(position).alias),
                2);
    }

    private class ApplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows rather than failing while applies is null.
            return applies == null ? 0 : applies.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are recycled, so a ContactItemView is created only when there is none to
                // reuse, and every field is rebound below.
                convertView = new ContactItemView(parent.getContext());
            }
            final ContactItemView contactItem = (ContactItemView) convertView;
            final ItemData itemData = applies.get(position);
            contactItem.setDeleteText("拒绝");
            contactItem.bind(itemData, true);
            // isEmpty is checked first, so entity is only unboxed when a label is set. Example:
            // status 1 gives rightText "已同意" and entity false, so swipe-delete is off; status 0
            // leaves rightText empty, so the row stays deletable.
            if (!TextUtils.isEmpty(itemData.rightText) && !(Boolean) itemData.entity) {
                contactItem.setDeletable(false);
            }
            // Both listeners point back at the activity, which looks the row up again by alias
            // when a request succeeds.
            contactItem.setOnClickRightButtonListener(GroupApplyActivity.this);
            contactItem.setOnClickDeleteListener(GroupApplyActivity.this);
            return convertView;
        }
    }

    /**
     * Converts the server's request array into display rows off the main thread, then publishes
     * them through a single main-thread post.
     */
    private class ApplyLoader implements Runnable {
        private JSONArray jsonArray;
        final String agreeText = "同意";

        ApplyLoader(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public void run() {
            final ArrayList<ItemData> items = new ArrayList<ItemData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                ItemData item = new ItemData();
                final ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactAppName(jsonObj.optString("nickName"));
                contactInfo.setContactHeadimg(jsonObj.optString("headImg"));
                contactInfo.setContactUserId(jsonObj.optString("userId"));
                item.nickName = contactInfo.getContactAppName();
                item.headImage = contactInfo.getContactHeadimg();
                item.hiddenGroupTitle = true;
                item.hitText = jsonObj.optString("msg");
                item.alias = contactInfo.getContactUserId();
                item.subText = jsonObj.optString("userSex");
                // groupName comes from the intent read in updateVirtualKeyHeight before the
                // request was sent.
                item.desText = "申请加入 " + " " + groupName;
                // Status 0 shows the agree button and keeps the row deletable; 1 and 2 show a
                // fixed label with no button. Any other value leaves these fields at their
                // defaults.
                switch (jsonObj.optInt("status")) {
                    case 0:
                        item.rightButtonText = agreeText;
                        item.rightButtonBackgroundRes = R.drawable.selector_bt1_bg;
                        item.entity = true;
                        break;
                    case 1:
                        item.rightButtonText = "";
                        item.rightText = "已同意";
                        item.entity = false;
                        break;
                    case 2:
                        item.rightButtonText = "";
                        item.rightText = "已拒绝";
                        item.entity = false;
                        break;
                }
                items.add(item);
            }
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // The activity may have closed while parsing ran; skipping the update then
                    // avoids touching a dead adapter.
                    if (!isFinishing() && !isDestroyed()) {
                        // The whole list is replaced rather than merged, so each load shows
                        // exactly what the server returned.
                        applies = items;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
