/*
 * Runs a group conversation screen on top of BaseChatFragment. It inflates the message list and
 * input bar, builds a navigation header with a title, a red dot and two buttons, and fills a
 * ReceiveMessageAdapter with stored history, loading older pages when the list is pulled down.
 * setArguments resolves the group's id, creator and name from ContactManager, and addHeaderView
 * must build the header before createRootView writes to titleView and redDot. Send-status
 * callbacks are tallied per message type code and reported when the fragment is destroyed.
 * EventBus handlers react to contact events and avatar taps, and give the group creator a menu of
 * member actions.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.widget.ActionSheet;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.group.announce.GroupAnnouncePopup;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.adapter.ReceiveMessageAdapter;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.f.StringEvent;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupChatFragment extends BaseChatFragment implements View.OnClickListener {

	protected SwipeRefreshLayout refreshLayout;
	protected RecyclerView messageListView;
	private MessageAdapter adapter;

	public static final int GROUP_TYPE = 1;
	private TextView titleView;
	private ImageView redDot;
	private View navigationView;
	private String groupId;
	private String creator;

	private GroupAnnouncePopup announcement;
	/**
	 * Maps a message type code to the number of onSendStatusChanged calls seen for it, whatever
	 * the status; onDestroy passes it to reportOperation.
	 */
	private HashMap<Integer, Integer> unreadCounts = new HashMap<Integer, Integer>();
	private String groupName;
	public static final String TAG = GroupChatFragment.class.getName();

	@Override
	protected View createRootView() {
		View rootView = View.inflate(activity, R.layout.fragment_group_chat, null);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		messageListView = (RecyclerView) rootView.findViewById(R.id.listView);
		// The list is not reversed, so adapter index 0 is the top row, which the refresh handler
		// pages back from.
		messageListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		// titleView and redDot are only assigned in initNavigation, so addHeaderView must already
		// have run; a non-empty target name replaces the title and hides the dot.
		if (!TextUtils.isEmpty(target.getName())) {
			titleView.setText(target.getName());
			redDot.setVisibility(View.GONE);
		}

		// The dot comes back only when the account cache holds true under groupId + creator +
		// "chat" and the signed-in user is the creator; a missing entry defaults to false, and
		// onClick clears the same key.
		if ((Boolean) (SessionManager.getInstance().getAccount()
				.getCacheObjectOrDefault(groupId + creator + "chat", false)) && SessionManager.getInstance()
				.getAccount().getUserId().equals(creator)) {
			redDot.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationHelper.getInstance().cancelByTag("GroupChat", targetId);
	}

	@NonNull
	@Override
	protected InputBar createInputBar() {
		return (InputBar) rootView.findViewById(R.id.layout_input);
	}

	@Override
	public boolean isAutoScrollEnabled() {
		return false;
	}

	@Override
	public void addHeaderView(FrameLayout container) {
		// initNavigation inflates the header only on the first call, so later calls reuse the same
		// view and listeners.
		initNavigation(container.getContext());
		container.addView(navigationView);
	}

	private void initNavigation(Context context) {
		if (navigationView == null) {
			navigationView = View.inflate(context, R.layout.layout_group_chat_navigation, null);
			titleView = (TextView) navigationView.findViewById(R.id.txt_title);
			redDot = (ImageView) navigationView.findViewById(R.id.iv_group_red_view);
			navigationView.findViewById(R.id.btn_group_right).setOnClickListener(this);
			navigationView.findViewById(R.id.btn_group_back).setOnClickListener(this);
		}
	}

	@Override
	protected RecyclerView createMessageList() {
		return messageListView;
	}

	@Override
	protected void initChatData() {
		super.initChatData();
		// The adapter only exists from here on, which is why onDestroy null-checks it.
		adapter = new ReceiveMessageAdapter(activity);
		messageListView.setAdapter(adapter);

		Bundle extras = new Bundle();
		extras.putString("targetId", targetId);
		setExtras(extras);
		// The first load passes -1 rather than a message id; later pages pass the top message's id
		// from the refresh handler.
		loadHistoryMessages(-1);

		Group group = ContactManager.getInstance().getGroup(targetId);
		if (group != null) {
			String text = group.getAnnouncement();
			// At most one announcement popup is built per fragment, anchored to the header, and
			// only for a cached group with non-empty announcement text.
			if (!TextUtils.isEmpty(text) && announcement == null) {
				announcement = new GroupAnnouncePopup(activity, navigationView, text);
			}
		}
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With nothing loaded, no request is made; the spinner is stopped right away in
				// both cases rather than when the load finishes.
				if (adapter.getMessages().size() > 0) {
					loadHistoryMessages(adapter.getMessages().get(0).getMessageId());
				}
				refreshLayout.setRefreshing(false);
			}
		});

		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (activity.isCustomSoftKeyboardShown() || activity.isSystemKeyboardShown()) {
					activity.hideAllKeyboard();
				}
				// Returning false lets the list still scroll after any open keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	protected Conversation.ConversationType getConversationType() {
		return Conversation.ConversationType.GROUP;
	}

	@NonNull
	@Override
	protected MessageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void refreshMessages() {
	}

	@Override
	public void onDestroy() {
		// The counts are reported, with 2 as the second argument, before the base class tears
		// down.
		reportOperation(unreadCounts, 2);
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		// If the group is not in the local contacts, groupId, creator and groupName stay null, and
		// the red-dot key and GroupApply extras use those nulls.
		Group group = ContactManager.getInstance().getGroup(targetId);
		if (group != null) {
			target.setEntity(group);
			groupId = group.getGroupId();
			creator = group.getCreator();
			groupName = group.getName();
		}
	}

	@Override
	protected void onMessagePrepared(Message message) {
		// When the content has no UserInfo, a placeholder with id "-1" is attached. Sent messages
		// then take the account's nickname and avatar, while received ones take the contact's
		// nickname and head image only if that contact is cached with a head image; otherwise the
		// content keeps what it carried.
		MessageContent content = message.getContent();
		if (content != null) {
			UserInfo2 currentUser = SessionManager.getInstance().getAccount();
			UserInfo userInfo = ContactManager.getInstance().getUserInfo(message.getSenderUserId());
			io.rong.imlib.model.UserInfo userInfo1 = content.getUserInfo();
			if (userInfo1 == null) {
				userInfo1 = new io.rong.imlib.model.UserInfo("-1", "", null);
				content.setUserInfo(userInfo1);
			}
			if (message.getMessageDirection() == Message.MessageDirection.SEND) {
				userInfo1.setName(currentUser.getNickName());
				userInfo1.setPortraitUri(Uri.parse(currentUser.getAvatar()));
			} else {
				if (userInfo != null && userInfo.getHeadImg() != null) {
					userInfo1.setName(userInfo.getNickName());
					userInfo1.setPortraitUri(Uri.parse(userInfo.getHeadImg()));
				}
			}
		}
	}

	@Override
	public void onSendStatusChanged(Message message, ImManager.SendStatus sendStatus, RongIMClient.ErrorCode errorCode) {
		super.onSendStatusChanged(message, sendStatus, errorCode);
		int key = MessageUtils.getMessageTypeCode(message);
		// A missing key counts as 0, so the first callback for a type stores 1.
		int value = unreadCounts.get(key) == null ? 0 : unreadCounts.get(key);
		unreadCounts.put(key, value + 1);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void groupEvent(ContactManager.ContactEvent event) {
		// Event 102 for this group finishes the host activity, with getActivity null-checked;
		// event 104 for this group clears the shown messages.
		if (event.what == 102) {
			String id = (String) event.objArg;
			if (targetId.equals(id) && getActivity() != null) {
				getActivity().finish();
			}
		}

		if (event.what == 104) {
			String id = (String) event.objArg;
			if (targetId.equals(id)) {
				adapter.clearMessages();
			}
		}

		// Unlike the other two codes, 100005 sets the title from the event string without checking
		// which group it names.
		if (event.what == 100005) {
			String data = (String) event.objArg;
			titleView.setText(data);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void clickAvaratEvent(StringEvent event) {
		String clickUserId = event.text;
		Group group = ContactManager.getInstance().getGroup(targetId);
		String mUserId = SessionManager.getInstance().getAccount().getUserId();
		// Your own avatar opens your profile. If you created the group, another member's avatar
		// opens the action sheet, but only when that member is cached; otherwise nothing happens.
		// Any other viewer goes straight to the profile.
		if (TextUtils.equals(clickUserId, mUserId)) {
			CommonInformationActivity.showUserInformation(clickUserId, 2);
		} else if (group != null && TextUtils.equals(group.getCreator(), mUserId)) {
			final UserInfo userInfo = ContactManager.getInstance().getUserInfo(clickUserId);
			if (userInfo != null) {
				showMemberActions(clickUserId, userInfo);
			}
		} else {
			CommonInformationActivity.showUserInformation(clickUserId, 2);
		}
	}

	private void showMemberActions(final String userId, final UserInfo userInfo) {
		new ActionSheet()
				.setTitle(getString(R.string.group_029, userInfo.getRemark()))
				.addAction(R.string.group_027)   // 查看用户信息
				.addAction(R.string.group_028)   // 加入群内黑名单
				.canCancel(true)
				.setListener(new ActionSheet.OnActionSelectedListener() {
					@Override
					public void onActionSelected(ActionSheet actionSheet, int index, @Nullable Object data) {
						// Index 0 opens the member's profile, and index 1 adds them to this
						// group's blacklist. On failure, the callback data is cast to Exception
						// and its message is shown, but only when the data is non-null.
						switch (index) {
							case 0:
								CommonInformationActivity.showUserInformation(userId, 2);
								break;
							case 1:
								ContactManager.getInstance().addBlackListEntry(targetId, userId, new DataCallback() {
									@Override
									public void onSuccess(@Nullable Object data) {
										ToastHelper.showToast(R.string.group_030);
									}

									@Override
									public void onFailure(@Nullable Object data) {
										if (data != null) {
											ToastHelper.showToast(((Exception) data).getMessage());
										}
									}
								});
								break;
						}
					}
				})
				.show();
	}

	@Override
	public void onPause() {
		// The popup is only dismissed, not cleared, so initChatData will not build another while
		// this fragment lives.
		if (announcement != null) {
			announcement.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_group_back:
				activity.finish();
				break;
			case R.id.btn_group_right:
				Intent intent = new Intent();
				// A visible dot sends the right button to the apply screen and clears both the
				// "chat" and "member" flags for this group and creator; otherwise the button opens
				// the group data screen for targetId.
				if (redDot.getVisibility() == View.VISIBLE) {
					redDot.setVisibility(View.GONE);
					SessionManager.getInstance().getAccount().putCacheObject(groupId + creator + "chat", false);
					SessionManager.getInstance().getAccount().putCacheObject(groupId + creator + "member", false);
					intent.putExtra("mGroupId", groupId);
					intent.putExtra("mCreator", creator);
					intent.putExtra("mGroupName", groupName);
					ActivityManager.getActivityManager().startWithAction(".activity.group.GroupApply", intent);
				} else {
					intent.putExtra("intent_key_group_id", targetId);
					ActivityManager.getActivityManager().startWithAction(".activity.group.GroupData", intent);
				}
				break;
			default:
				break;
		}
	}

}
