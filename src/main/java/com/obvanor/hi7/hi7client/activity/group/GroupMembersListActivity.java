/*
 * Shows a group's member list, lets the creator remove members by adding them to the group's
 * blacklist, and opens member profiles or the group's apply screen. On start it reads the group
 * id, creator and name from the launching intent, then asks ContactManager to refresh the group's
 * users. The resulting list is held in members and handed to MemberAdapter. The adapter builds row
 * data on a work thread, applies it back, then overwrites nicknames with local remarks in a second
 * work-thread pass. members and the adapter's items are kept index-aligned: row i is built from
 * members.get(i), and a removal drops the same index from both.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.app.WorkThreadQueue;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

  public static final String TAG = GroupMembersListActivity.class.getName();

  /**
   * Member list from the last successful load. Row positions in the adapter index into it, so it
   * is replaced together with a rebind.
   */
  private List<Group.GroupUserInfo> members;
  private SwipeButtonListView memberListView;
  private MemberAdapter adapter;

  private String groupId;//群号码
  private String creator;//群主号码
  private String groupName;//群名字
  private Group group;//群信息

  private ImageView hotView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_groupmember_list);
    showToolbar(false);
    updateVirtualKeyHeight();
    findRightButtonItem();
  }

  /**
   * Looks up the views and wires their clicks. It must run before findRightButtonItem, which uses
   * hotView and memberListView.
   */
  private void updateVirtualKeyHeight() {
    memberListView = findViewById(R.id.group_members_list);
    findViewById(R.id.btn_right).setOnClickListener(this);
    findViewById(R.id.btn_option).setOnClickListener(this);
    hotView=findViewById(R.id.iv_hote_view);
    memberListView.setOnItemClickListener(this);
  }

  /**
   * Reads the intent extras, shows the dot and starts the member refresh. getGroup may return null
   * here, and then the right toolbar button does nothing.
   */
  private void findRightButtonItem() {
      groupId=getIntent().getStringExtra("intent_key_group_id");
      creator=getIntent().getStringExtra("creator");
      groupName=getIntent().getStringExtra("groupName");

      group = ContactManager.getInstance().getGroup(groupId);

      // The dot appears only when the stored flag is true and the signed-in user is the creator.
      // The key joins groupId, creator and "member" with no separator, so groupId "100" and
      // creator "7" give "1007member".
      if ((boolean)SessionManager.getInstance().getAccount().getValue(groupId+creator+"member",false)&&SessionManager.getInstance().getAccount().getUserId().equals(creator)){
          hotView.setVisibility(View.VISIBLE);
      }

      // Both callbacks receive Object. Each casts it and calls the typed overload of the same
      // name, which Java picks as the more specific method. The Exception overload is empty, so a
      // failed refresh leaves the list without an adapter.
      ContactManager.getInstance().refreshGroupUsers(groupId, new DataCallback() {
          @Override
          public void onFailure(@Nullable Object o) {
              onFailure((Exception) o);
          }

          @Override
          public void onSuccess(@Nullable Object o) {
              onSuccess((Group) o);
          }

          // Each successful refresh creates a new adapter and binds it to this result's users.
          public void onSuccess(@Nullable Group o) {
              members = o.getUsers();
              adapter = new MemberAdapter(GroupMembersListActivity.this);
              adapter.bindUsers(members);
              memberListView.setAdapter(adapter);
          }

          public void onFailure(@Nullable Exception error) {
          }
      });
  }

  /**
   * Adds members to the group through GroupChatHelper, passing the current members list. Nothing
   * happens unless getGroup returned a cached group.
   */
  @Override
  protected void onNavigationRightButtonClick(MenuItem item) {
      if (group == null) {
          return;
      }
      GroupChatHelper.addMembersToGroup(group, members, new DataCallback() {

          @Override
          public void onFailure(@Nullable Object o) {
              onFailure((Exception) o);
          }

          @Override
          public void onSuccess(@Nullable Object o) {
              onSuccess((List<CommonEntity>) o);
          }

          public void onSuccess(@Nullable List<CommonEntity> o) {
              // On success the member list is reloaded from the server and result code 2004 is set
              // for the caller.
              updateNavigationButtons();
              setResult(2004);
          }

          public void onFailure(@Nullable Exception error) {
          }
      });
  }

  /**
   * Opens the tapped member's profile by user id. position indexes members directly, so it relies
   * on the rows following member order.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    memberListView.showContextMenu();
    CommonInformationActivity.showUserInformation(String.valueOf(members.get(position).getUserId()),2);
  }

  @Override
  protected void onViewClick(View v) {
    super.onViewClick(v);
      switch (v.getId()){
          case R.id.btn_option:
              finish();
              break;
          // If the dot is showing, both the member and chat dot flags are cleared. The apply
          // screen is then opened with the group's id, creator and name under the m-prefixed keys.
          case R.id.btn_right:
              if (hotView.getVisibility()==View.VISIBLE){
                  hotView.setVisibility(View.GONE);
                  SessionManager.getInstance().getAccount().putValue(groupId+creator+"member",false);
                  SessionManager.getInstance().getAccount().putValue(groupId+creator+"chat",false);
              }

              Intent intent=new Intent();
              intent.putExtra("mGroupId",groupId);
              intent.putExtra("mCreator",creator);
              intent.putExtra("mGroupName",groupName);
              ActivityManager.getActivityManager().startWithAction(".activity.group.GroupApply",intent);


              break;
      }
  }

  /**
   * Replaces members with the server copy and rebinds the rows, creating the adapter if the first
   * refresh has not succeeded.
   */
  private void updateNavigationButtons() {
      ApiRequests.groupInfoShortRequest(groupId).setCallback(new HttpCallbackEmptyImplements(){
          @Override
          public void onSuccess(MSHttpRequest request, Object responseData) {
              Group group=JSON.parseObject(responseData.toString(),Group.class);
              members = group.getUsers();
              if (adapter == null) {
                  adapter = new MemberAdapter(GroupMembersListActivity.this);
                  memberListView.setAdapter(adapter);
              }
              adapter.bindUsers(members);
          }

          @Override
          public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object responseData) {
              super.onFailure(request, exception, responseData);
          }
      }).execute();
  }

  /**
   * Turns group users into ContactItemView rows. items is replaced whole on each bind and never
   * merged, and every row is deletable, with delete taps sent to removeMember.
   */
  private class MemberAdapter extends BaseAdapter implements ContactItemView.OnDeleteClickListener {
    LayoutInflater inflater;

    private MemberAdapter(Context context) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      items = new ArrayList<>();
    }

    ArrayList<ContactItemView.ItemData> items;

    /**
     * Rows are built off the UI thread, and onPostExecute installs the list and notifies. users is
     * captured so that applyItems can pass it to refreshNicknames together with the new rows.
     */
    private void bindUsers(final List<Group.GroupUserInfo> users) {
      WorkThreadQueue.getInstance().postToWork(users, new BackgroundTask() {
        @Nullable
        @Override
        protected Object doInBackground(@Nullable Object parameter) {
          return buildItems((List<Group.GroupUserInfo>) parameter);
        }

        @Override
        protected void onPostExecute(@Nullable Object result) {
          applyItems((ArrayList<ContactItemView.ItemData>) result);
        }

        @Nullable
        protected ArrayList<ContactItemView.ItemData> buildItems(@Nullable List<Group.GroupUserInfo> users) {
          ArrayList<ContactItemView.ItemData> items = new ArrayList<>();
          // users must be non-null. An empty list gives an empty row list and zero rows.
          int count = users.size();
          for (int i = 0; i < count; i++) {
            ContactItemView.ItemData item = new ContactItemView.ItemData();
            Group.GroupUserInfo u = users.get(i);
            item.nickName = u.getNickName();
            item.headImage = u.getHeadImg();
            item.trailText = u.getUserAge();
            item.subText = u.getUserSex();
            // The build-time index is stored rather than the user; removeMember uses the row's
            // current position to find the member entry.
            item.entity = i;
            items.add(item);
          }
          return items;
        }

        protected void applyItems(@Nullable ArrayList<ContactItemView.ItemData> item) {
          items = item;
          refreshNicknames(users, item);
          notifyDataSetChanged();
        }
      });
    }

    /**
     * Runs a second pass on the work queue. For each user found in the local contact cache, a
     * non-empty remark replaces the nickname; otherwise the server nickname stays, so remark "Sam"
     * over nickname "S." shows "Sam". Rows are edited in place and no notifyDataSetChanged
     * follows, so the new names appear when rows are next bound. itemList must be at least as long
     * as users.
     */
    private void refreshNicknames(final List<Group.GroupUserInfo> users, final ArrayList<ContactItemView.ItemData> itemList) {
      final int count = users.size();
      WorkThreadQueue.getInstance().postToWork(new Runnable() {
        @Override
        public void run() {
          for (int i = 0; i < count; i++) {
            ContactItemView.ItemData item = itemList.get(i);
            Group.GroupUserInfo u = users.get(i);
            UserInfo info = ContactManager.getInstance().getUserInfo(u.getUserId());
            if (info != null) {
              item.nickName = TextUtils.isEmpty(info.getRemark()) ? u.getNickName() : info.getRemark();
            }
          }
        }
      });
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids shift after a removal.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (null == convertView) {
        convertView = new ContactItemView(parent.getContext());
      }

      final ContactItemView itemView = (ContactItemView) convertView;
      itemView.bind(items.get(position), true);
      itemView.setDeletable(true);
      itemView.setOnClickDeleteListener(this);
      // Only the first row gets the group-title update and setGroupMain(true).
      if (position == 0) {
        itemView.updateGroupTitleVisibility(position, null);
        itemView.setGroupMain(true);
      }
      return convertView;
    }
    @Override
    public void onClickDelete(ContactItemView item) {
       removeMember(item);
    }

      /**
       * Checks run in order. The row must map to a member index, the member must not be the
       * signed-in user, and the signed-in user must be the creator. Only then is the user
       * blacklisted for this group.
       */
      private void removeMember(ContactItemView itemView) {
          final ContactItemView.ItemData itemData = itemView.getData();
          final int index = items.indexOf(itemData);
          // items and members can differ in length after members is replaced, so the index is also
          // checked against members.
          if (index < 0 || index >= members.size()) {
              return;
          }
          Group.GroupUserInfo u = members.get(index);
          if (u == null) {
              return;
          }
          if (SessionManager.getInstance().isUserName(u.getUserId())) {
              toast(R.string.groupdata_011);
              return;
          }
          //当前用户不是群主时不能移除成员
          if (!creator.equals(SessionManager.getInstance().getAccount().getUserId())){
              ToastHelper.showToast(R.string.group_032);
              return;
          }
          // On success the row is dropped locally instead of reloading the list, and result 2004
          // is set. The Exception overload of onFailure is empty.
          ContactManager.getInstance().addBlackListEntry(groupId, u.getUserId(), new DataCallback() {
              @Override
              public void onFailure(@Nullable Object o) {
                  onFailure((Exception) o);
              }

              @Override
              public void onSuccess(@Nullable Object o) {
                  onSuccess((String) o);
              }

              public void onSuccess(@Nullable String o) {
                   ToastHelper.showToast("移除成员并添加到黑名单成功！");
                  // The row's current index is looked up again, as other removals may have shifted
                  // it. The member entry is dropped only if the head image at that index still
                  // matches the tapped row, in case members was replaced by a refresh.
                  int at = items.indexOf(itemData);
                  if ((at >= 0 && at < members.size()) && TextUtils.equals(members.get(at).getHeadImg(), itemData.headImage)) {
                      members.remove(at);
                      items.remove(at);
                  }
                  notifyDataSetChanged();
                  setResult(2004);
              }

              public void onFailure(@Nullable Exception error) {
              }
          });
      }
    }

}
