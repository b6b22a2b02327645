/*
 * An activity that lets the user pick friends from the contact list, either by a single tap or by
 * checking several rows and confirming. onCreate reads the mode flags from the intent, binds the
 * views and posts LoadContactsTask to a worker thread. That task builds sorted list rows and a
 * letter-to-position map, which the side bar uses to jump through the list. In multiple mode,
 * tapping a row adds it to or removes it from selectedUsers, and the avatar grid and count text
 * follow that list. Results leave either as CommonEntity lists through ContactPicker, sent from
 * background tasks, or as user ids through setResult; an EventBus selector event with what equal
 * to 1 closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.foundation.widget.SwipeButtonListView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.PinyinUtils;
import com.obvanor.hi7.hi7client.activity.common.IntentConstants;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.database.UserInfoDao;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ContactItemView;
import com.obvanor.hi7.hi7client.widget.SearchBar;
import com.obvanor.hi7.hi7client.widget.SideBarPinin;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectFriendsActivity extends ToolbarActivity {
    /**
     * Result code passed to setResult when the chosen user ids are returned to the caller.
     */
    public static int SELECT_OBJECT_FOR_USER_RESPONSE = 6003;
	private SwipeButtonListView contactsList;
	private ContactsAdapter contactsAdapter;
	private SelectedAvatarAdapter selectedAdapter;
	private ArrayList<ContactItemView.ItemData> contactItems;
	private SearchBar searchBar;
	private GridView selectedGrid;
	private ArrayList<UserInfo> selectedUsers;
	/**
	 * Ids whose rows are shown but cannot be checked; it stays null when the intent lacks the
	 * extra, and LoadContactsTask checks for that.
	 */
	private ArrayList<String> notOptionalUserIds;
	private TextView okText;
	private TextView countText;
	private SideBarPinin sideBar;
	/**
	 * Maps a group letter to the list position of its first row; it stays null until
	 * LoadContactsTask finishes, so side bar touches before then do nothing.
	 */
	private Map<String, Integer> indexMap;
	private TextView multipleButton;
	/**
	 * multipleMode changes at runtime through the multiple and cancel buttons; firstSelector
	 * decides whether leaving the screen calls ContactPicker.cancelPending.
	 */
	private boolean multipleMode, firstSelector;
	private boolean fromSingleChat;
	private boolean createGroup;
	/**
	 * Set once from the starting multipleMode, so later mode switches do not change which confirm
	 * path onConfirm takes.
	 */
	private boolean sendToChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friends);

		// The page name must match the one passed to onPageEnd in onDestroy so the analytics start
		// and end calls pair up.
		AnalyticsManager.getInstance().onPageStart("发起群聊选人界面");

		showToolbar(false, false);
		Intent data = getIntent();
		if (data != null) {
			notOptionalUserIds = (ArrayList<String>) data
					.getSerializableExtra("INTENT_KEY_NOT_OPTIONAL");
			multipleMode = data.getBooleanExtra("INTENT_KEY_MULTIPLE", false);
			firstSelector = data.getBooleanExtra("INTENT_KEY_IS_FIRST_SELECTOR",
					false);
			fromSingleChat = data.getBooleanExtra(
					"INTENT_KEY_IS_FROM_SINGLE_CHAT", false);
			createGroup = data.getBooleanExtra("INTENT_KEY_IS_FOR_CREATE_GROUP",
					false);
			// During group creation sendToChat stays false, so the createGroup branch of onConfirm
			// is the only one used.
			if (!createGroup) {
				sendToChat = multipleMode;
			}
		}

		if (selectedUsers == null) {
			selectedUsers = new ArrayList<UserInfo>();
		}

		// This call binds every view and starts loading the contacts; it must run before
		// findRightButtonItem, which reads the views it assigns.
		updateVirtualKeyHeight();
		findRightButtonItem();

		// Registration lets onContactsSelectorEvent receive events; it is undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyticsManager.getInstance().onPageEnd("发起群聊选人界面");
		EventBus.getDefault().unregister(this);
	}

	private void updateVirtualKeyHeight() {
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setOnClickListener(this);
		okText = (TextView) findViewById(R.id.txt_ok);
		countText = (TextView) findViewById(R.id.txt_count);
		selectedGrid = (GridView) findViewById(R.id.gv_selects);
		contactsList = (SwipeButtonListView) findViewById(R.id.listView);
		multipleButton = (TextView) findViewById(R.id.tv_multiple);
		findViewById(R.id.txt_cancel).setOnClickListener(this);
		findViewById(R.id.txt_ok).setOnClickListener(this);
		multipleButton.setOnClickListener(this);

		sideBar = (SideBarPinin) findViewById(R.id.search_index);
		sideBar.setTextView((TextView) findViewById(R.id.contacts_search_index_toast));

		contactsAdapter = new ContactsAdapter();
		contactsList.setAdapter(contactsAdapter);

		selectedAdapter = new SelectedAvatarAdapter();
		selectedGrid.setAdapter(selectedAdapter);

		// Until the task posts its result, contactItems is null and the list adapter reports zero
		// rows.
		GlobalThreadQueue.shareInstance().postToWork(new LoadContactsTask());
		okText.setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBarPinin.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String s) {
				if (indexMap != null) {
					Integer num = indexMap.get(s);
					if (num != null) {
						contactsList.setSelection(num);
					}
				}
			}
		});

		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// In single mode the tapped user is delivered at once; in multiple mode rows with
				// checkEnabled false ignore taps.
				ContactItemView.ItemData item = contactItems.get(pos);
				selectedGrid.setVisibility(View.VISIBLE);
				if (!multipleMode) {
					ArrayList<CommonEntity> list = new ArrayList<CommonEntity>();
					list.add(CommonEntity.entityToCommonEntity((UserInfo) item.entity,
							CommonEntity.class));
					ContactPicker.deliverEntities(list);
				} else if (item.checkEnabled) {
					((ContactItemView) view).setChecked(!item.checked);
					if (item.checked) {
						selectedUsers.add((UserInfo) item.entity);
						// A zero height means the grid is still empty, so the padding is added
						// once with the first pick.
						if (selectedGrid.getHeight() == 0) {
							selectedGrid.setPadding(0, Dimension.dip2px(10), 0,
									Dimension.dip2px(10));
						}
						// The grid grows with its content up to three rows. With 4 columns, the
						// 12th pick freezes the current height, so later picks scroll inside the
						// grid; with fewer picks the height returns to WRAP_CONTENT.
						if (selectedUsers.size() == selectedGrid.getNumColumns() * 3) {
							ViewGroup.LayoutParams params = selectedGrid.getLayoutParams();
							params.height = selectedGrid.getHeight();
							selectedGrid.setLayoutParams(params);
						} else if (selectedUsers.size() < selectedGrid.getNumColumns() * 3) {
							ViewGroup.LayoutParams params = selectedGrid.getLayoutParams();
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							selectedGrid.setLayoutParams(params);
						}
					} else {
						// The removal relies on the stored UserInfo object matching the one held
						// by the row.
						selectedUsers.remove(item.entity);

						if (selectedUsers.size() == 0) {
							selectedGrid.setPadding(0, 0, 0, 0);
						}
					}
					selectedAdapter.notifyDataSetChanged();
					// Past three rows, the grid scrolls so the newest avatars stay visible; for
					// example, 13 picks with 4 columns scrolls to position 11.
					if (selectedUsers.size() > selectedGrid.getNumColumns() * 3) {
						selectedGrid.smoothScrollToPositionFromTop(selectedUsers.size() - 2, 0);
					}
					// The text is capped, so 120 picks show "99+".
					String count = selectedUsers.size() > 99 ? "99+" : String
							.valueOf(selectedUsers.size());
					countText.setText(count);
				}
			}
		});
	}

	/**
	 * 多选模式显示告诉 单选 模式 显示多选按钮
	 */
	private void findRightButtonItem() {
		// In multiple mode the search bar keeps whatever visibility the layout gives it.
		if (multipleMode) {
			countText.setVisibility(View.VISIBLE);
			okText.setVisibility(View.VISIBLE);
		} else {
			searchBar.setVisibility(View.VISIBLE);
			countText.setVisibility(View.GONE);
			okText.setVisibility(View.GONE);
			// 若是发起群聊，则没有多选功能
			if (!createGroup) {
				multipleButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the first selector cancels the pending ContactPicker request before the activity
		// closes.
		if (firstSelector) {
			ContactPicker.cancelPending();
		}
		super.onBackPressed();
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_ok:
			onConfirm();
			break;
		case R.id.txt_cancel:
			// Outside group creation, cancel with picks drops back to single mode and clears them
			// instead of closing; with no picks, or in single mode, it finishes. During group
			// creation it always finishes.
			if (!createGroup) {
				if (multipleMode && selectedUsers.size() > 0) {// 已经多选
					okText.setVisibility(View.INVISIBLE);
					countText.setVisibility(View.INVISIBLE);
					multipleButton.setVisibility(View.VISIBLE);
					multipleMode = false;
					// This clears selectedUsers and unchecks every row, so it expects the contacts
					// to have loaded.
					updateNavigationButtons();
					contactsAdapter.notifyDataSetChanged();
				} else {
					finish();
				}
			} else {
				finish();
				if (firstSelector) {
					ContactPicker.cancelPending();
				}
			}
			break;
		case R.id.tv_multiple:
			if (!multipleMode) {// 切换为多选
				countText.setVisibility(View.VISIBLE);
				okText.setVisibility(View.VISIBLE);
				multipleButton.setVisibility(View.INVISIBLE);
				multipleMode = true;
				// If loading has not finished, the task later reads multipleMode for each row's
				// checkable flag.
				if (contactItems != null) {
					for (int i = 0; i < contactItems.size(); i++) {
						contactItems.get(i).checkable = true;
					}
				}
				contactsAdapter.notifyDataSetChanged();
			}
			break;
		// Opens the global search in selector mode, with group, contact and network search turned
		// off through the extras.
		case R.id.search_bar:
			Intent search = new Intent();
			search.putExtra("INTENT_KEY_SEARCH_GROUP", false);
			search.putExtra("INTENT_KEY_SEARCH_CONTACT", false);
			search.putExtra("INTENT_KEY_SEARCH_NETWORK", false);
			search.putExtra("INTENT_KEY_SELECTOR_MODE", true);
			ActivityManager.getActivityManager().startWithAction(
					".activity.contacts.GlobalSearch", search);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the selection: each row becomes uncheckable and unchecked, the grid is hidden and the
	 * count shows "0".
	 */
	private void updateNavigationButtons() {
		selectedUsers.clear();
		for (int i = 0; i < contactItems.size(); i++) {
			contactItems.get(i).checkable = false;

			if (contactItems.get(i).checked) {
				contactItems.get(i).checked = false;
			}
		}
		selectedGrid.setVisibility(View.GONE);
		countText.setText("0");
		contactsAdapter.notifyDataSetChanged();
	}

	private void onConfirm() {
		// For group creation, the picks are converted on a worker thread. When the screen comes
		// from a single chat and has at least one pick, each user in notOptionalUserIds except the
		// signed-in account is loaded through UserInfoDao and appended. Null conversions are
		// skipped.
		if (createGroup) {
			GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask() {
				@Override
				@Nullable
				protected Object doInBackground(@Nullable Object o) {
					ArrayList<CommonEntity> list = new ArrayList<CommonEntity>();
					for (UserInfo user : selectedUsers) {
						list.add(CommonEntity.entityToCommonEntity(user, CommonEntity.class));
					}
					if (fromSingleChat && selectedUsers.size() > 0) {
						UserInfoDao userInfoDao = new UserInfoDao();
						for (String userId : notOptionalUserIds) {
							if (!userId.equals(SessionManager.getInstance().getAccount().getAccountId())) {
								CommonEntity entity = CommonEntity.entityToCommonEntity(
										userInfoDao.getUserInfo(userId), CommonEntity.class);
								if (entity != null) {
									list.add(entity);
								}
							}
						}
					}
					return list;
				}

				@Override
				protected void onPostExecute(@Nullable Object o) {
					sendResult((ArrayList<CommonEntity>) o);
				}

				protected void sendResult(@Nullable ArrayList<CommonEntity> list) {
					ContactPicker.deliverEntities(list);
				}
			});

		} else {
			// Outside group creation, picks are delivered through ContactPicker when sendToChat is
			// false. Otherwise an empty selection shows a toast, and a non-empty one returns the
			// ids under "selectedUserId" with result code 6003 and finishes.
			if(!sendToChat && selectedUsers.size() > 0){
				confirmSelection();
			}else{
				if(selectedUsers.size() == 0){
					ToastHelper.showToast(R.string.groupdata_008);
				}else{
					Intent intent = new Intent();
					ArrayList<String> userIds = new ArrayList<>();
					for(UserInfo user : selectedUsers){
						userIds.add(user.getUserId());
					}
					intent.putStringArrayListExtra("selectedUserId", userIds);
					setResult(SELECT_OBJECT_FOR_USER_RESPONSE,intent);
					finish();
				}
			}
		}
	}
	
	private void confirmSelection(){
		// Repeats the empty check, so calling this with no picks only shows the toast.
		if (selectedUsers.size() < 1) {
			ToastHelper.showToast(R.string.groupdata_008);
		} else {
			GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask() {
				@Override
				@Nullable
				protected Object doInBackground(@Nullable Object o) {
					ArrayList<CommonEntity> list = new ArrayList<CommonEntity>();
					for (UserInfo user : selectedUsers) {
						list.add(CommonEntity.entityToCommonEntity(user, CommonEntity.class));
					}
					return list;
				}

				@Override
				protected void onPostExecute(@Nullable Object o) {
					sendResult((ArrayList<CommonEntity>) o);
				}

				protected void sendResult(@Nullable ArrayList<CommonEntity> list) {
					ContactPicker.deliverEntities(list);
				}
			});
		}
	}

	/**
	 * The items field carries the built rows from doInBackground to onPostExecute, while the
	 * return value carries the index map.
	 */
	private class LoadContactsTask extends BackgroundTask {
		ArrayList<ContactItemView.ItemData> items;

		@Override
		@Nullable
		protected Object doInBackground(@Nullable Object o) {
			List<UserInfo> friends = ContactManager.getInstance().getFriends();
			items = new ArrayList<ContactItemView.ItemData>(friends.size());
			for (UserInfo user : friends) {
				// The entry whose id equals IntentConstants.APP_TAG is left out of the list.
				if (!user.getUserId().equals(IntentConstants.APP_TAG)) {
					ContactItemView.ItemData item = new ContactItemView.ItemData();
					if (notOptionalUserIds != null && notOptionalUserIds.contains(user.getUserId())) {
						item.checkEnabled = false;
					}
					item.headImage = user.getHeadImg();
					// A non-empty remark is shown instead of the nickname, and its first letter
					// decides the group.
					item.nickName = TextUtils.isEmpty(user.getRemark()) ? user.getNickName()
							: user.getRemark();
					item.deletable = false;
					item.checkable = multipleMode;
					String pinyin = PinyinUtils.getFirstLetter(item.nickName.toString());
					// Names with no first letter get the "#" title and order 1 for the comparator.
					if (TextUtils.isEmpty(pinyin)) {
						item.groupTitle = "#";
						item.order = 1;
					} else {
						item.groupTitle = pinyin;
					}
					item.entity = user;

					items.add(item);
				}
			}
			// Sorting must happen before the index map is built, so that the map's positions match
			// the rows that setSelection scrolls to.
			Collections.sort(items, new ContactItemView.ItemComparator());
			return ContactItemView.buildIndexMap(items);
		}

		@Override
		protected void onPostExecute(@Nullable Object o) {
			// Both fields are assigned here on the main thread, after the worker thread has
			// finished building them.
			setContactItems(items);
			indexMap = (Map<String, Integer>) o;
		}
	}

	private class ContactsAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return contactItems == null ? 0 : contactItems.size();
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
			// A group title is shown by comparing with the previous row's title; the first row
			// passes null.
			itemView.bind(contactItems.get(position), false);
			if (position == 0) {
				itemView.updateGroupTitleVisibility(position, null);
			} else {
				itemView.updateGroupTitleVisibility(position,
						contactItems.get(position - 1).groupTitle);
			}

			return convertView;
		}
	}

	private class SelectedAvatarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectedUsers.size();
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
			UserInfo item = selectedUsers.get(position);

			CircleImageView imageView;
			// Views are never recycled here; a new avatar view is created each time
			if (true) {
				imageView = new CircleImageView(SelectFriendsActivity.this);
				// Each avatar is a fixed 36dp square.
				imageView.setLayoutParams(new AbsListView.LayoutParams(Dimension.dip2px(36),
						Dimension.dip2px(36)));
			} else {
				imageView = (CircleImageView) convertView;
			}

			// Glide loads the resolved head image URL and falls back to the default avatar when
			// loading fails.
			Glide.with(SelectFriendsActivity.this)
					.load(BusinessRequest.resolveImageUrl(item.getHeadImg()))
					.error(R.drawable.default_avatar).into(imageView);
			return imageView;
		}
	}

	private void setContactItems(ArrayList<ContactItemView.ItemData> items) {
		contactItems = items;
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the main thread; only events whose what is 1 close the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onContactsSelectorEvent(ContactPicker.SelectorEvent event) {
		if (event.what == 1) {
			finish();
		}
	}
}
