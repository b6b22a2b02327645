/*
 * Turns taps on forum topics and posts into actions: opening a user's profile or friend flow,
 * opening a share dialog, or sending a one-step share. All methods are static and keep no state,
 * and each returns without doing anything on a null argument. The two share methods both call
 * ApiRequests.shareDcRequest and differ only in its boolean flag and in how they use the reply.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.content.Intent;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic2;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.entity.ShareContentEntity;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.ShareDialog;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import org.json.JSONObject;

/**
 * 话题动作处理
 */
public class ForumActionHelper {

	/**
	 * Nothing happens for hot topics. The topic's own author goes to the profile screen. Any other
	 * author is routed by the relation string: "3" shows an OK-only notice, "2" shows a yes/no
	 * dialog, and any other value, null included, opens the add-friend screen through an action
	 * name.
	 */
	public static void handleUserAction(final ForumTopic topic) {
		if (topic != null && !topic.isHot()) {
			if (SessionManager.getInstance().isUserName(topic.getUserId())) {
				CommonInformationActivity.showUserInformation(topic.getUserId(), 10);
			} else {
				if ("3".equals(topic.getRelation())) {
					AlertDialogFactory.dialogWithOk(0, R.string.forum_0030).show();
				} else if ("2".equals(topic.getRelation())) {
					AlertDialogFactory.dialogWithNoAndYes(0, R.string.forum_0029)
							.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
						@Override
						public void onButtonClick(BaseDialog dialog, int buttonId) {
							switch (buttonId) {
							// Only button id -4 accepts this user's friend request. Every
							// other button just closes the dialog.
							case -4:
								ContactManager.getInstance().addFriend(topic.getUserId());
								break;

							default:
								break;
							}
						}
					}).show();
				} else {
					// TaTopicActivity and UserSearchActivity use this same user id key.
					Intent intent = new Intent();
					intent.putExtra("intent_key_user_id", topic.getUserId());// 用户id
					WebViewActivityManager.getActivityManager().startWithAction(".activity.information.AddFriend", intent);
				}
			}
		}
	}

	public static void showPostAuthor(ForumTopic2 post) {
		if (post != null) {
			// Anonymous posts (isAnon 1) only show a toast, so the author's id is never used to
			// open a profile. A post with an empty user id does nothing.
			if (post.getIsAnon() == 1) {
				ToastHelper.showToast(R.string.forum_0014);
			} else if (!TextUtils.isEmpty(post.getUserId())) {
				CommonInformationActivity.showUserInformation(post.getUserId(), 10);
			}
		}
	}

	/**
	 * 一键分享
	 */
	public static void sharePost(ForumTopic topic) {
		if (topic != null) {
			// The event is logged before the request is sent, so it is counted even if the request
			// later fails.
			AnalyticsManager.getInstance().onEvent("社区流程", "一键分享成功");
			BusinessRequest request = ApiRequests.shareDcRequest(topic.getTopicId(), true);
			request.setCallback(new HttpCallbackEmptyImplements() {
				@Override
				public void onSuccess(MSHttpRequest request, Object response) {
					ToastHelper.showToast(R.string.shareSuccess);
				}
			}).execute();
		}
	}

	/**
	 * 分享
	 * 
	 */
	public static void showShareDialog(final ForumTopic topic, final String source, final int type) {
		// 获取分享信息
		if (topic != null) {
			BusinessRequest request = ApiRequests.shareDcRequest(topic.getTopicId(), false);
			request.setCallback(new HttpCallbackEmptyImplements() {
				@Override
				public void onSuccess(MSHttpRequest request, Object response) {
					// optString turns missing keys into empty strings, so the dialog still opens,
					// with blank fields. A reply that is not a JSON object shows nothing. The
					// dialog is also told whether the current user is the topic's author.
					if (response instanceof JSONObject) {
						JSONObject object = (JSONObject) response;
						ShareContentEntity share = new ShareContentEntity();
						share.setImg(object.optString("img"));
						share.setLink(object.optString("link"));
						share.setMsg(object.optString("msg"));
						share.setTitle(object.optString("title"));

						new ShareDialog(share, topic, 4, SessionManager.getInstance().isUserName(
								topic.getUserId()), topic.getUserId(), source, type).show();
					}
				}
			}).execute();

		}
	}
}
