/*
 * Decides whether an incoming chat message should ring and vibrate the device, and plays each
 * effect with a one-second guard. onMessage gives no alert for the conversation last passed to
 * setCurrentTargetId. It also stays silent while the app runs in the background or the screen is
 * off or locked, and for groups or private chats whose disturb flag is 1. Otherwise it follows the
 * account's sound and vibrate settings. alertNow applies those settings with no conversation
 * checks.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.session.NotificationSettings;
import com.obvanor.hi7.hi7client.session.SessionManager;

public class MessageAlerter {
	private static MessageAlerter instance;

	public static synchronized MessageAlerter getInstance() {
		if (instance == null) {
			instance = new MessageAlerter();
		}
		return instance;
	}

	/**
	 * Id of the conversation the user has open; a null value never matches a message, so every
	 * message is then checked for an alert.
	 */
	private String currentTargetId;
	private long lastRingTime = 0L;
	private long lastVibrateTime = 0L;

	private MessageAlerter() {
	}

	public void setCurrentTargetId(String id) {
		this.currentTargetId = id;
	}

	public void onMessage(io.rong.imlib.model.Message message) {
		if (message.getTargetId().equals(currentTargetId)) {
			onTargetOpened();
		} else {
			if (SystemUtil.isRunningBackground()
					|| !SystemUtil.isScreenOn()
					|| SystemUtil.isScreenLocked()) 
			{//屏幕锁屏或后台运行时不响铃不震动
				return;
			}
			
			if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
				Group group = ContactManager.getInstance().getGroup(message.getTargetId());
				// An unknown group (null) still alerts; only a disturb flag of exactly 1
				// suppresses it.
				if (group != null && group.getGroupDisturb() == 1) {
					return;
				}
			} else if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
				UserInfo userInfo = ContactManager.getInstance().getUserInfo(message.getTargetId());
				if (userInfo != null && userInfo.getDisturb() == 1) {
					return;
				}
			}
			
			NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
			if (settings.isNotificationSound()) {
				playRingtone();
			}
			if (settings.isNotificationVibrate()) {
				vibrate();
			}
		}
	}
	
	/**
	 * 不依赖具体会话来提示一次
	 */
	public void alertNow() {
		NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
		if (settings.isNotificationSound()) {
			playRingtone();
		}
		if (settings.isNotificationVibrate()) {
			vibrate();
		}
	}

	private void onTargetOpened() {
	}

	/**
	 * The timestamp is updated on every request, played or not, so a steady stream keeps it quiet.
	 * Example: requests at 0, 800 and 1600 ms play only at 0, because 1600 - 800 is not over 1000.
	 * The ringtone itself is loaded and played on a worker thread.
	 */
	private synchronized void playRingtone() {
		final long now = System.currentTimeMillis();
		if (now - lastRingTime > 1000) {
			GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
				@Override
				public void run() {
					Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone ring = RingtoneManager.getRingtone(Application.getInstance(), uri);
					if (ring != null) {
						ring.play();
					}
				}
			});
		}

		lastRingTime = now;
	}

	/**
	 * Uses the same guard as playRingtone, with its own timestamp, and vibrates for 300 ms.
	 */
	private synchronized void vibrate() {
		long now = System.currentTimeMillis();
		if (now - lastVibrateTime > 1000) {
			Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(300);
			}
		}

		lastVibrateTime = now;
	}
}
