/*
 * Runs a one-to-one conversation screen on top of BaseChatFragment. It fills an
 * ExpressionMessageAdapter with stored history and loads older pages when the list is pulled down.
 * While the root view is built, a request for this contact's received bottles decides whether a
 * tappable banner with their count and first open time appears. Each send-status callback adds a
 * weight to unreadCount and one to its type's entry in unreadCounts, and onDestroy pushes the
 * weighted total through ContactManager and reports the per-type map. An options menu item and the
 * banner open detail screens, and EventBus contact events close or clear the chat.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.adapter.ExpressionMessageAdapter;
import com.obvanor.hi7.hi7client.activity.im.adapter.MessageAdapter;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.im.ImManager;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.im.input.InputBar;
import com.obvanor.hi7.hi7client.im.message.MagicExpressionMessage;
import com.obvanor.hi7.hi7client.im.message.VideoMessage;
import com.obvanor.hi7.hi7client.session.UserInfo2;
import com.obvanor.hi7.hi7client.session.SessionManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatFragment extends BaseChatFragment implements View.OnClickListener {

	protected SwipeRefreshLayout refreshLayout;
	protected RecyclerView messageListView;
	private MessageAdapter adapter;
	/**
	 * A weighted sum from getMessageWeight over every send-status callback, saved through
	 * requestUserUpdate in onDestroy.
	 */
	protected int unreadCount = 0;

	// 漂流瓶查看
	private RelativeLayout bottleView;
	private TextView openTimeView;
	private TextView countView;
	private UserInfo userInfo;
	private HashMap<Integer, Integer> unreadCounts = new HashMap<Integer, Integer>();
	public static final String TAG = PrivateChatFragment.class.getName();

	@Override
	protected View createRootView() {
		View rootView = View.inflate(getContext(), R.layout.fragment_private_chat, null);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		messageListView = (RecyclerView) rootView.findViewById(R.id.listView);
		messageListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		bottleView = (RelativeLayout) rootView.findViewById(R.id.layout_chat_fragment_bottle);
		bottleView.setVisibility(View.GONE);
		openTimeView = (TextView) rootView.findViewById(R.id.txt_bottle_open_time);
		countView = (TextView) rootView.findViewById(R.id.txt_bottle_count);

		bottleView.setOnClickListener(this);
		// Starts the bottle request now; the banner stays hidden unless the response reports a
		// positive total.
		isAtBottom();
		return rootView;
	}

	@NonNull
	@Override
	protected InputBar createInputBar() {
		return (InputBar) rootView.findViewById(R.id.layout_input);
	}

	/**
	 * @return 聊天列表
	 */
	@Override
	protected RecyclerView createMessageList() {
		return messageListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationHelper.getInstance().cancelByTag("PrivateChat", targetId);
	}

	@Override
	protected void initChatData() {
		super.initChatData();
		adapter = new ExpressionMessageAdapter(activity);
		messageListView.setAdapter(adapter);
		// The first load passes -1 rather than a message id; the refresh handler passes the top
		// message's id.
		loadHistoryMessages(-1);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			/**
			 * 加载历史消息
			 */
			@Override
			public void onRefresh() {
				// With nothing loaded, no request is made; the spinner is stopped right away in
				// both cases.
				if (adapter.getMessages().size() > 0) {
					loadHistoryMessages(adapter.getMessages().get(0).getMessageId());
				}
				refreshLayout.setRefreshing(false);
			}
		});

		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (activity.isCustomSoftKeyboardShown() || activity.isSystemKeyboardShown()) {
					activity.hideAllKeyboard();
				}
				// Returning false lets the list still get the touch after keyboards are hidden.
				return false;
			}
		});
	}

	@Override
	protected void refreshMessages() {
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		// onMessagePrepared also uses this cached contact for received messages; when it is
		// missing, target is left unchanged and incoming messages keep their own sender data.
		userInfo = ContactManager.getInstance().getUserInfo(targetId);
		if (userInfo != null) {
			target.setEntity(userInfo);
		}
	}

	private void isAtBottom() {
		ApiRequests.bottleTimeListRequest("receive", targetId, 1, 1, 1)
				.setCallback(new HttpCallbackEmptyImplements() {
					@Override
					public void onSuccess(MSHttpRequest request, Object obj) {
						JSONObject result = (JSONObject) obj;
						try {
							// A missing "list" throws before total is read, so the banner stays
							// hidden, just as when the request fails and onFailure does nothing.
							JSONArray bottles = result.getJSONArray("list");
							int total = result.optInt("total");

							// Only the first bottle is examined. An empty list leaves the open
							// time text as it was, and an open date of "-1" shows bottle_008
							// instead of a date.
							for (int i = 0; i < Math.min(1, bottles.length()); i++) {
								JSONObject compare = bottles.optJSONObject(i);
								String date = compare.optString("openDateF");
								if ("-1".equals(date)) {
									openTimeView.setText(R.string.bottle_008);
								} else {
									openTimeView.setText(date);
								}
							}
							// The banner only appears for a positive total; for example, a total
							// of 3 shows "3". A zero total keeps it hidden even if the open time
							// was set.
							if (total > 0) {
								bottleView.setVisibility(View.VISIBLE);
								countView.setText(String.valueOf(total));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object data) {
					}
				}).execute();
	}

	@Override
	protected void onMessagePrepared(Message message) {
		MessageContent content = message.getContent();
		if (content != null) {
			UserInfo2 currentUser = SessionManager.getInstance().getAccount();
			io.rong.imlib.model.UserInfo userInfo1 = content.getUserInfo();
			// A placeholder UserInfo with id "-1" is attached when missing. Sent messages take the
			// account's nickname and avatar, and received ones take the cached contact's only when
			// it has a head image.
			if (userInfo1 == null) {
				userInfo1 = new io.rong.imlib.model.UserInfo("-1", "", null);
				message.getContent().setUserInfo(userInfo1);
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
	public void onDestroy() {
		// The weighted count is saved before the per-type map is reported with 1 and before the
		// base teardown; adapter is null-checked because initChatData may not have run.
		saveUnreadCount();
		reportOperation(unreadCounts, 1);
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	protected Conversation.ConversationType getConversationType() {
		return Conversation.ConversationType.PRIVATE;
	}

	@NonNull
	@Override
	protected MessageAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onSendStatusChanged(Message msg, ImManager.SendStatus sendStatus, RongIMClient.ErrorCode errorCode) {
		super.onSendStatusChanged(msg, sendStatus, errorCode);
		// Every callback counts, whatever the sendStatus.
		unreadCount += getMessageWeight(msg.getContent());
		int key = MessageUtils.getMessageTypeCode(msg);
		int value = unreadCounts.get(key) == null ? 0 : unreadCounts.get(key);
		unreadCounts.put(key, value + 1);
	}

	protected int getMessageWeight(MessageContent content) {
		// Magic expressions weigh 3, videos 2 and everything else 1; for example, one video and
		// two text messages add 2 + 1 + 1 = 4.
		int result = 1;
		if (content instanceof MagicExpressionMessage) {
			result = 3;
		} else if (content instanceof VideoMessage) {
			result = 2;
		}
		return result;
	}

	private void saveUnreadCount() {
		ContactManager.getInstance().requestUserUpdate(targetId, unreadCount);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void friendEvent(ContactManager.ContactEvent event) {
		// Event 7 for this contact finishes the host activity and event 8 clears the shown
		// messages; events for other ids are ignored.
		if (event.what == 7) {
			String id = (String) event.objArg;
			if (targetId.equals(id)) {
				getActivity().finish();
			}
		} else if (event.what == 8) {
			String id = (String) event.objArg;
			if (targetId.equals(id)) {
				adapter.clearMessages();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chat_private_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The detail item opens the chat details screen for this contact; any other item goes to
		// the base handling.
		if (item.getItemId() == R.id.menu_item_chat_detail) {
			Intent intent = new Intent();
			intent.putExtra("intent_key_user_id", targetId);
			ActivityManager.getActivityManager().startWithAction(".activity.information.ChatDetails", intent);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Only the bottle banner is handled: it opens the bottle list screen with this contact's
		// id and display name.
		if (v.getId() == R.id.layout_chat_fragment_bottle) {
			Intent intent = new Intent();
			intent.putExtra("sendUserId", targetId);
			intent.putExtra("nickName", target.getName());
			ActivityManager.getActivityManager().startWithAction(".activity.bottle.MyBottleList", intent);
		}
	}

}
