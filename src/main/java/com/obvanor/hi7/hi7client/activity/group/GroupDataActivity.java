/*
 * Shows one group's profile and lets the group's creator edit it. The group ID comes from the
 * launching intent; a cached Group from ContactManager sets the no-disturb switch at once, and
 * refreshData then loads the member list and fills every view. Name edits go through the toolbar's
 * right button. Icon changes run as a chain: pick a photo, upload it, then update the group's head
 * image. Announcement and privacy edits open other screens whose results come back through
 * onActivityResult. Exit and clear-history go through two ActionSheets that onActionSelected tells
 * apart. The shared `group` field stays null until loaded, so click handlers that need it check it
 * first.
 */
package com.obvanor.hi7.hi7client.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.PhotoPicker;
import com.obvanor.hi7.hi7client.database.ConversationDao;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.session.UserInfo2;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 群组资料界面
 */
public class GroupDataActivity extends ToolbarActivity
	implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
	ActionSheet.OnActionSelectedListener {
  public static final String TAG = GroupDataActivity.class.getName();
  /**
   * Request code for the privacy screen; onActivityResult expects an int "private" extra back with
   * it.
   */
  public static final int PRIVATE_REQUEST_CODE = 52001;

  /**
   * Request code for the member list; only a result code of 2004 from that screen triggers a
   * reload.
   */
  public static final int REQUEST_CODE_MEMBERS = 5010;
  public static final int REQUEST_CODE_NOTIC = 5011;
  public static final int REQUEST_CODE_SITE = 5012;

  private LinearLayout privateLayout;
  private LinearLayout nameLayout;
  private LinearLayout noticeLayout;
  private LinearLayout iconLayout;
  private LinearLayout siteLayout;
  private GridView memberGrid;
  private SwitchCompat noDisturbSwitch;
  private ImageView headView;
  private TextView privateText;
  private TextView memberCountText;
  private TextView deleteRecordText;
  private TextView exitDeleteText;
  private TextView blackListText;
  private TextView noticeText;
  private TextView siteText;
  private EditText nameEdit;
  private GroupMemberAdapter memberAdapter;
  private ActionSheet exitSheet;
  private ActionSheet deleteRecordSheet;
  /**
   * Taken from the "intent_key_group_id" extra, so it is null when the extra is absent. It is used
   * for every server request and cache call here.
   */
  private String groupId;
  /**
   * Null until the cached copy or refreshData supplies it; each successful refresh replaces it.
   */
  private Group group;
  /**
   * Set only after clearing the history succeeds, and handed back to the caller as "clearMessage"
   * when the user presses back.
   */
  private boolean recordCleared = false;
  private boolean saved = false;
  /**
   * Badge for unread join requests, shown only to the creator when the count is above zero.
   */
  private TextView requestCountText;


  /**
   * initViews must run after setContentView because it looks up views in that layout. The confirm
   * button stays hidden until the name text differs from the group's name.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_group_data);
	setNavigationRightButtonTitle(getString(R.string.confirm));
	setSaveButtonVisible(false);
	setTitle(getString(R.string.groupdata_009));
	initViews();
	// Stores a true flag under a fixed key in the current account's cache.
	SessionManager.getInstance()
	              .getAccount()
	              .putCacheObject("MEMBERSHOTEVIEW", true);
  }

  /**
   * Compares the trimmed text with the stored name. For example, a name "Team" and text "  Team "
   * trim to equal, so the screen just closes. Empty text shows a toast and keeps the screen open;
   * any other change is sent as a rename. Nothing happens while group is null.
   */
  @Override protected void onNavigationRightButtonClick(MenuItem item) {
	String groupName = nameEdit.getText()
	                           .toString()
	                           .trim();
	if (group != null) {
	  if (group.getName()
	           .equals(groupName)) {
		finish();
	  } else {
		if (TextUtils.isEmpty(groupName)) {
		  toast(getString(R.string.chat_reset_name_error));
		} else {
		  renameGroup(groupName);

		}
	  }
	}
  }

  @Override protected void onDestroy() {
	super.onDestroy();
  }

  private void initViews() {
	// A missing extra still leaves groupId null; the "0" fallback applies only when there is no
	// intent at all.
	if (getIntent() != null) {
	  groupId = getIntent().getStringExtra("intent_key_group_id");
	} else {
	  groupId = "0";
	}
	privateLayout = (LinearLayout) findViewById(R.id.ll_groupdata_groupprivate);
	nameLayout = (LinearLayout) findViewById(R.id.ll_groupdata_groupname);
	noticeLayout = (LinearLayout) findViewById(R.id.ll_groupdata_groupnotic);
	iconLayout = (LinearLayout) findViewById(R.id.ll_groupdata_groupicon);
	siteLayout = (LinearLayout) findViewById(R.id.ll_groupdata_groupsite);
	memberGrid = (GridView) findViewById(R.id.gv_grouplist);
	noDisturbSwitch = (SwitchCompat) findViewById(R.id.sc_groupdata_nodisturb);
	headView = (ImageView) findViewById(R.id.iv_groupdata_head);
	privateText = (TextView) findViewById(R.id.tv_groupdata_privatediscription);
	memberCountText = (TextView) findViewById(R.id.tv_groupdata_allpeople);
	deleteRecordText = (TextView) findViewById(R.id.tv_groupdata_deleterecord);
	exitDeleteText = (TextView) findViewById(R.id.tv_groupdata_exitdelete);
	blackListText = (TextView) findViewById(R.id.tv_groupdata_peopleblack);
	noticeText = (TextView) findViewById(R.id.tv_groupdata_notic_text);
	siteText = (TextView) findViewById(R.id.tv_groupdata_site);
	requestCountText=(TextView) findViewById(R.id.tv_groupdata_request_count);
	nameEdit = (EditText) findViewById(R.id.tv_groupdata_name);
	nameEdit.setSingleLine();

	// These listeners all go to onClick, which branches on the view id. Member tiles and the
	// switch have their own callbacks.
	findViewById(R.id.ll_groupdata_allpeople).setOnClickListener(this);
	memberCountText.setOnClickListener(this);
	privateLayout.setOnClickListener(this);
	blackListText.setOnClickListener(this);
	noticeLayout.setOnClickListener(this);
	iconLayout.setOnClickListener(this);
	siteLayout.setOnClickListener(this);
	nameEdit.setOnClickListener(this);
	exitDeleteText.setOnClickListener(this);
	memberGrid.setOnItemClickListener(this);
	deleteRecordText.setOnClickListener(this);
	noDisturbSwitch.setOnCheckedChangeListener(this);

	// Shows the confirm button only while the trimmed text differs from the group name. Because
	// refreshData assigns group before it sets the name text, loading a name hides the button
	// again.
	nameEdit.addTextChangedListener(new TextWatcher() {
	  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	  }

	  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

	  }

	  @Override public void afterTextChanged(Editable s) {
		if (group != null) {
		  if (nameEdit.getText()
		              .toString()
		              .trim()
		              .equals(group.getName())) {
			setSaveButtonVisible(false);
		  } else {
			setSaveButtonVisible(true);
		  }
		}
	  }
	});

	/* 初期化 */
	Group pendingGroup = ContactManager.getInstance()
	                                   .getGroup(groupId);
	// A group disturb value of 0 means notifications stay on. The checked-change listener is
	// already attached, so if this call changes the switch state it also runs setNoDisturb with
	// the same value.
	if (pendingGroup != null) {
	  if (pendingGroup.getGroupDisturb() == 0) {
		noDisturbSwitch.setChecked(false);
	  } else {
		noDisturbSwitch.setChecked(true);
	  }
	  this.group = pendingGroup;
	}
	refreshData();
  }

  /**
   * 刷新数据视图
   */
  public void refreshData() {
	// On success, replaces the group and repaints every section. A failure is ignored and leaves
	// the earlier views as they were.
	ContactManager.getInstance()
	              .loadGroupUsers(groupId, new DataCallback<Group, Exception>() {
		              @Override public void onSuccess(@Nullable Group group) {
			              if (group != null) {
				              GroupDataActivity.this.group = group;
				              // Renders the label followed by the member count in parentheses;
				              // five users give "…(5)".
				              memberCountText.setText(getString(R.string.groupdata_001) + "(" + GroupDataActivity.this.group.getUsers()
				                                                                                                           .size() + ")");
				              nameEdit.setText(GroupDataActivity.this.group.getName());
				              setPrivateLabel(GroupDataActivity.this.group.getIsPrivate());
				              if (!TextUtils.isEmpty(GroupDataActivity.this.group.getHeadImg())) {
					              // The load can finish after the screen has closed, and Glide
					              // refuses a destroyed activity, so the image is skipped then.
					              if(!isDestroyed()) {
						              Glide.with(GroupDataActivity.this)
						                   .load(BusinessRequest.resolveImageUrl(GroupDataActivity.this.group.getHeadImg()))
						                   .into(headView);
					              }
				              }
				              // An empty announcement leaves the notice view at whatever
				              // visibility it already had.
				              if (!TextUtils.isEmpty(GroupDataActivity.this.group.getAnnouncement())) {
					              noticeText.setText(GroupDataActivity.this.group.getAnnouncement());
					              noticeText.setVisibility(View.VISIBLE);
				              }

				              String accont = SessionManager.getInstance()
				                                            .getAccount()
				                                            .getUserId();

				              //自己是群主
							  if(group.getCreator().equals(accont)){
								  if(!TextUtils.isEmpty(group.getUnReadGroupRequest())){
									  int count=Integer.parseInt(group.getUnReadGroupRequest());
									  if(count>0) {
										  requestCountText.setText(getString(R.string.groupdata_027, group.getUnReadGroupRequest()));
										  requestCountText.setVisibility(View.VISIBLE);
									  }
								  }
							  }else{
								  requestCountText.setVisibility(View.INVISIBLE);
							  }

				              // The adapter is rebuilt on every refresh so the grid reflects the
				              // freshly loaded user list.
				              memberAdapter = new GroupMemberAdapter(GroupDataActivity.this, GroupDataActivity.this.group.getUsers());
				              memberGrid.setAdapter(memberAdapter);
			              }
		              }


		              @Override public void onFailure(@Nullable Exception e) {
		              }
	              });
  }

  @Override protected void onResume() {
	super.onResume();
  }

  @Override public void onClick(View v) {
	Intent intent = new Intent();
	switch (v.getId()) {
	  case R.id.ll_groupdata_allpeople: //查看全部成员
		if (group != null) {
		  // Opening the full member list hides the pending-request badge without waiting for a
		  // refresh.
		  requestCountText.setVisibility(View.INVISIBLE);
		  intent.putExtra("intent_key_group_id", group.getGroupId());
		  intent.putExtra("creator", group.getCreator());
		  intent.putExtra("groupName",group.getName());
		  ActivityManager.getActivityManager()
						 .startWithActionForResult(".activity.group.GroupMembersList", intent,REQUEST_CODE_MEMBERS);
		} else {
		  toast(getString(R.string.chat_look_all_people));
		}
		break;
	  // Tapping the name field shows the confirm button even before any text changes.
	  case R.id.tv_groupdata_name:
		setSaveButtonVisible(true);
		break;
	  case R.id.ll_groupdata_groupicon://修该头像
		if (group == null) {
		  toast(getString(R.string.chat_look_all_people));
		  break;
		}
		String accont = SessionManager.getInstance()
				.getAccount()
				.getUserId();
		// Only the creator may change the icon; anyone else gets a toast.
		if (accont.equals(group.getCreator())) {
			changeGroupIcon();
		}else {
			toast(getString(R.string.group_048));
		}
		break;
	  case R.id.ll_groupdata_groupnotic://群公告
		if (group == null) {
		  toast(getString(R.string.chat_look_all_people));
		  break;
		}
		String accont2 = SessionManager.getInstance()
				.getAccount()
				.getUserId();
		if (accont2.equals(group.getCreator())) {
			// The current announcement goes along only when one exists, so the notice screen gets
			// no "notice" extra otherwise.
			if (!TextUtils.isEmpty(group.getAnnouncement())) {
			  intent.putExtra("notice", group.getAnnouncement());
			}
			ActivityManager.getActivityManager()
					.startWithActionForResult(".activity.group.GroupNotice", intent, REQUEST_CODE_NOTIC);

		}else {
			toast(getString(R.string.group_047));
		}
		break;
	  case R.id.ll_groupdata_groupprivate: //群私密设置
		if (group != null) {
		  //判断是否是群主
		  String userId = SessionManager.getInstance()
		                                .getAccount()
		                                .getUserId();
		  // Only the creator reaches the privacy screen, which receives the current value and the
		  // group id.
		  if(userId.equals(group.getCreator())) {
			  intent.putExtra("isPrivate", group.getIsPrivate());
			  intent.putExtra("groupId", group.getGroupId());
			  ActivityManager.getActivityManager()
					  .startWithActionForResult(".activity.group.GroupPrivateSetting", intent, PRIVATE_REQUEST_CODE);
		  }else{
		    toast(getString(R.string.group_042));
		  }
		} else {
		  toast(getString(R.string.chat_look_all_people));
		}
		break;

	  case R.id.tv_groupdata_peopleblack:
		// Unlike the other entries, a missing group here is ignored without a toast.
		if (group != null) {
		  intent.putExtra("intent_key_group_id", group.getGroupId());
		  intent.putExtra("creator", group.getCreator());
		  ActivityManager.getActivityManager()
		                 .startWithAction(".activity.group.GroupBlackList", intent);
		}
		break;
	  case R.id.tv_groupdata_deleterecord:
		// Each sheet is kept in a field so that onActionSelected can compare the sheet it receives
		// against exitSheet.
		deleteRecordSheet = new ActionSheet();
		deleteRecordSheet.setTitle(R.string.groupdata_007)
		                 .addAction(R.string.confirm)
		                 .setListener(this)
		                 .canCancel(true)
		                 .show();
		break;
	  case R.id.tv_groupdata_exitdelete:
		exitSheet = new ActionSheet();
		SpannableString string = new SpannableString(getString(R.string.groupdata_005));
		// Sets the whole title to 12, measured in dip because the second argument is true.
		string.setSpan(new AbsoluteSizeSpan(12, true), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		exitSheet.setTitle(string)
		         .addAction(R.string.confirm)
		         .setListener(this)
		         .canCancel(true)
		         .show();
		break;
	}
  }

  private void setSaveButtonVisible(boolean visible) {
	setNavigationRightButtonVisible(visible);
  }

  /**
   * On success, deletes the local conversation rows for this group and closes. finish() skips
   * onBackPressed, so no result is set on this path.
   */
  private void quitGroup() {
	ContactManager.getInstance()
	              .quitGroup(groupId, new DataCallback<Boolean, Exception>() {
		              @Override public void onSuccess(Boolean aBoolean) {
			              ConversationDao dao = new ConversationDao();
			              dao.deleteByTargetId(groupId);
			              finish();

		              }

		              @Override public void onFailure(Exception e) {

		              }
	              });
  }

  @Override public void onActionSelected(ActionSheet actionSheet, int whichButton, @Nullable Object tag) {
	// Index 0 is the single confirm action both sheets add. A sheet that is not exitSheet is
	// treated as the delete-record sheet.
	switch (whichButton) {
	  case 0:
		if (actionSheet.equals(exitSheet)) {
		  quitGroup();
		} else {
		  clearChatRecord();
		}
		break;
	}
  }

  @Override protected boolean onNavigationLeftButtonClick() {
	onBackPressed();
	return true;
  }

  /**
   * Always returns RESULT_OK, carrying whether the history was cleared during this visit.
   */
  @Override public void onBackPressed() {
	Intent intent = new Intent();
	intent.putExtra("clearMessage", recordCleared);
	setResult(RESULT_OK, intent);
	super.onBackPressed();
  }

  /**
   * 清空此群的聊天记录
   */
  private void clearChatRecord() {
	// Does nothing until group is known. On success it sets recordCleared, which onBackPressed
	// reports to the caller.
	if (null != group) {
	  ContactManager.getInstance()
	                .joinChatRoom(group.getGroupId(), new DataCallback<Boolean, Exception>() {
		                @Override public void onSuccess(Boolean aBoolean) {
			                recordCleared = true;
			                toast(getString(R.string.groupdata_010));
		                }

		                @Override public void onFailure(Exception e) {

		                }
	                });
	}
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch (buttonView.getId()) {
	  case R.id.sc_groupdata_nodisturb://消息推送
		setNoDisturb(isChecked);
		break;
	}
  }

  private void setNoDisturb(boolean noDisturb) {
	// Sends 1 when no-disturb is on and 0 when it is off, the same mapping initViews reads from
	// getGroupDisturb.
	if (noDisturb) {
	  ContactManager.getInstance()
	                .setGroupNotify(groupId, 1);
	} else {
	  ContactManager.getInstance()
	                .setGroupNotify(groupId, 0);
	}

  }
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	if (group != null) {
	  // Tiles before the end of the user list open profiles; the tile just after it adds members.
	  // With 5 users, positions 0–4 open profiles and position 5 adds. Position 23 also adds
	  // members, even when a user sits at that index.
	  if (position == group.getUsers()
	                       .size()|| position == 23) {
		// After members are added successfully, the group is reloaded so the grid and the count
		// update.
		GroupChatHelper.addMembersToGroup(group, group.getUsers(), new DataCallback<List<CommonEntity>, Exception>() {
			@Override public void onSuccess(@Nullable List<CommonEntity> resultList) {
				refreshData();
			}

			@Override public void onFailure(@Nullable Exception e) {

			}
		});
	  }

	  else {
		// The user id is passed as a string together with the mode value 2.
		CommonInformationActivity.showUserInformation(String.valueOf(group.getUsers()
		                                                                  .get(position)
		                                                                  .getUserId()), 2);
	  }
	}
  }

  /**
   * 修改群名称
   *
   * @param name 新名称
   */
  private void renameGroup(final String name) {
	// A group loaded with a creator other than the current user gets a toast and no request. When
	// the account or the group is null, the check is skipped and the request is still sent.
	UserInfo2 userInfo = SessionManager.getInstance().getAccount();
	if(userInfo != null){
	  String userId  = userInfo.getUserId();
	  if(group != null && !TextUtils.equals(group.getCreator(),userId )){
		toast(R.string.groupdata_024);
		return;
	  }
	}

	// On success, updates the cached group name, posts a ContactEvent with code 100005 and the new
	// name, and closes the screen.
	ContactManager.getInstance()
	              .deleteGroupMember(groupId, name, new DataCallback<Boolean, Exception>() {
		              @Override public void onSuccess(Boolean aBoolean) {
						//更新系统缓存
						ContactManager.getInstance().updateGroupName(group.getGroupId(), name);
						EventBus.getDefault().post(new ContactManager.ContactEvent(100005,name));
						finish();
		              }

		              @Override public void onFailure(Exception e) {
		              }
	              });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
	// A missing "private" extra yields -1, which setPrivateLabel shows with its own label. The
	// group is not null-checked here because the privacy screen only opens once a group is loaded.
	if (resultCode == RESULT_OK && requestCode == PRIVATE_REQUEST_CODE) {
      int isPriv = data.getIntExtra("private", -1);
      setPrivateLabel(isPriv);
      group.setIsPrivate(isPriv);
	} else if (requestCode == REQUEST_CODE_MEMBERS && resultCode == 2004) {
	  refreshData();
	} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_NOTIC) {
	  String notice = data.getStringExtra("notice");
	  if (!TextUtils.isEmpty(notice)) {
		updateAnnouncement(notice);
	  }
	}
  }

  /**
   * Maps -1, 0 and 1 to their own labels; any other value clears the text.
   */
  private void setPrivateLabel(int isPrivate) {
	if (isPrivate == -1) {
	  privateText.setText(R.string.groupdata_026);
	} else if (isPrivate == 0) {
      privateText.setText(R.string.groupdata_016);
    } else if (isPrivate == 1) {
      privateText.setText(R.string.groupdata_017);
    } else {
      privateText.setText("");
    }
  }

  /**
   * 修改群头像
   */
  private void changeGroupIcon() {
	// Crops the picked image to 500×500. The upload starts only if the returned path names an
	// existing file.
	PhotoPicker.getInstance()
	           .setCropSize(500, 500)
	           .show(new PhotoPicker.CaptureCallback() {
		           @Override public void onCaptureComplete(String result) {
						File avatarFile = new File(result);
						if(avatarFile.exists()){
							ApiRequests.uploadHeadImgRequest(avatarFile).setCallback(new HttpCallbackEmptyImplements(){
								@Override
								public void onSuccess(MSHttpRequest request, Object data) {
								   // The upload response carries the stored image's "url". That
								   // same value goes to the group edit request and to the preview.
								   // The preview is shown right away, without waiting for the edit
								   // request, unless the screen is gone: Glide refuses a destroyed
								   // activity.
								   JSONObject jsonObject=(JSONObject)data;
								   updateHeadImg(jsonObject.optString("url"));
								   if (isDestroyed()) return;
									Glide.with(GroupDataActivity.this)
									     .load(BusinessRequest.resolveImageUrl(jsonObject.optString("url")))
									     .into(headView);
								}

								@Override
								public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {

								}
							}).execute();
						}
		           }
	           });
  }
  /**
   * On success, updates the in-memory group and the ContactManager cache. The preview was already
   * shown after the upload, so a failure here leaves the new image on screen but not stored.
   */
  private void updateHeadImg(final String headUrl){
	ApiRequests.editGroupHeadImgRequest(groupId,headUrl).setCallback(new HttpCallbackEmptyImplements(){
		@Override
		public void onSuccess(MSHttpRequest request, Object data) {
			super.onSuccess(request, data);
			group.setHeadImg(headUrl);
			ContactManager.getInstance().updateGroupHeadCache(groupId,headUrl);
		}

		@Override
		public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
			super.onFailure(request, e, data);
		}
	}).execute();
  }

  /**
   * The notice view changes only after the server accepts the edit. The cache update passes along
   * the group's current privacy value.
   */
  private void updateAnnouncement(final String notice) {
	ApiRequests.editGroupAnnouncementRequest(groupId,notice).setCallback(new HttpCallbackEmptyImplements(){
		@Override
		public void onSuccess(MSHttpRequest request, Object data) {
			super.onSuccess(request, data);
			noticeText.setText(notice);
			noticeText.setVisibility(View.VISIBLE);
			//系统缓存更新
			ContactManager.getInstance().updateGroupAnnouncement(groupId,notice,group.getIsPrivate());
		}

		@Override
		public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
			super.onFailure(request, e, data);
		}
	}).execute();
  }
}
