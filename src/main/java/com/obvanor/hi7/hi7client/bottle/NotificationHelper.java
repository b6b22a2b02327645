/*
 * Posts, cancels and counts system notifications, and on MIUI mirrors the notification settings to
 * Xiaomi push. getInstance binds to PushService asynchronously. Once it is connected, the service
 * stub allocates ids, keeps per-id counts, applies a sound throttle and forgets cancelled ids.
 * Until then those calls return 0, or true for the throttle. A click on a notification is sent as
 * a package-scoped broadcast that carries the action, id and parameter bundle under private keys.
 * The static getters and copyExtras read those keys back from the receiving Intent.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.receiver.PushNotificationClickedReceiver;
import com.obvanor.hi7.hi7client.service.IPushService;
import com.obvanor.hi7.hi7client.service.PushService;
import com.obvanor.hi7.hi7client.session.NotificationSettings;
import com.obvanor.hi7.hi7client.session.SessionManager;

public class NotificationHelper implements ServiceConnection {
	/**
	 * These three extra keys are written by show and dispatchClick and read by copyExtras,
	 * getAction, getParameter and getId, so they must stay in step.
	 */
	private static final String PARAMETER_KEY = "NOTIFICATION_KEY_PARAMETER";
	private static final String ACTION_KEY = "NOTIFICATION_KEY_ACTION";
	private static final String ID_KEY = "NOTIFICATION_KEY_ID";
	private static final String CHANNEL_ID = "message";
	
	private static NotificationHelper instance;
	
	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
			
			// The binding completes later in onServiceConnected; service-backed calls made before
			// that use their fallback values.
			Intent intent = new Intent(Application.getInstance(), PushService.class);
			Application.getInstance().bindService(intent, instance, Context.BIND_AUTO_CREATE);
			
			// Decoded once and shared by every notification that has no thumbnail.
			largeIcon = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.drawable.notification_large_icon);
			
		}
		return instance;
	}
	
	private static Bitmap largeIcon;
	
	private IPushService service;
	
	private NotificationHelper() {
	}
	
	/**
	 * 
	 * @param id 通知的唯一标识，后续对该通知的行为，如取消、屏蔽、统计等均以该标识为主
	 * @param count 未读消息数量
	 */
	public void show(int id, final String action, String title, String content, final Bundle parameter, int count, @Nullable String iconUrl) {
		
		final Context context = Application.getInstance();

		NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
		// With notifications switched off in the account, nothing is posted, not even silently.
		if (!settings.isOpenNotification()) {
			return;
		}

		NotificationManager nm =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later post nothing without a channel.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		
		Intent intent = new Intent("com.obvanor.hi7.hi7client.NOTIFICATION_CLICKED");
		// Android 8 and later deliver a manifest receiver's broadcast only when it names the package.
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ACTION_KEY, action);
		intent.putExtra(ID_KEY, id);
		if (parameter != null) {
			intent.putExtra(PARAMETER_KEY, parameter);
		}
		// Using the notification id as the request code keeps each notification's PendingIntent
		// separate, since extras alone do not distinguish them. FLAG_CANCEL_CURRENT replaces an
		// older one for the same id, so a click carries the latest action and parameters.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Lights are always on. Sound and vibration are added only when the service throttle
		// passes and the setting allows it; for example, sound on and vibrate off gives
		// DEFAULT_LIGHTS | DEFAULT_SOUND.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (isPushAllowed()) {
			if (settings.isNotificationSound()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (settings.isNotificationVibrate()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		
		Bitmap thumb = null;
        // A cached avatar is used when available; otherwise the shared large icon is used.
        if (!TextUtils.isEmpty(iconUrl)) {
            thumb = HeadImageCache.getInstance().getThumbnail(iconUrl);
        }

        if (thumb == null) {
            thumb = largeIcon;
        }

		builder.setSmallIcon(R.drawable.notification_small_icon)
			.setLargeIcon(thumb)
			.setContentTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) : title)
			.setContentText(content)
			.setTicker(content)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.addExtras(parameter)
			.setPriority(Notification.PRIORITY_HIGH)
			.setDefaults(defaults);
		// A count of 0 or 1 shows no number on the notification.
		if (count > 1) {
			builder.setNumber(count);
		}

		// Posting again with the same id replaces the existing notification.
		nm.notify(id, builder.build());
	}
	
	/**
	 * 模拟一次通知点击
	 */
	public void dispatchClick(int id, final String action, final Bundle parameter) {
		// Builds the same extras as a real click and hands them straight to the receiver's
		// handler, with no broadcast and no PendingIntent.
		Intent intent = new Intent("com.obvanor.hi7.hi7client.NOTIFICATION_CLICKED");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ACTION_KEY, action);
		intent.putExtra(ID_KEY, id);
		if (parameter != null) {
			intent.putExtra(PARAMETER_KEY, parameter);
		}
		
		PushNotificationClickedReceiver.handleClick(Application.getInstance(), intent);
	}
	/**
	 * 同步采用第三方推送的设置
	 */
	public void syncPushSettings(){
		// Only MIUI devices use Xiaomi push. The bitmask is built as in show but without the
		// service throttle, and turning notifications off pauses that push.
		if (Application.getInstance().isMiui()) {
			NotificationSettings settings = SessionManager.getInstance().getAccount().getSettings();
			if (settings.isOpenNotification()) {
				com.xiaomi.mipush.sdk.MiPushClient.resumePush(Application.getInstance(), null);
				int defaults = Notification.DEFAULT_LIGHTS;

				if (settings.isNotificationSound()) {
					defaults |= Notification.DEFAULT_SOUND;
				}
				if (settings.isNotificationVibrate()) {
					defaults |= Notification.DEFAULT_VIBRATE;
				}
				com.xiaomi.mipush.sdk.MiPushClient.setLocalNotificationType(Application.getInstance(), defaults);

			} else {
				com.xiaomi.mipush.sdk.MiPushClient.pausePush(Application.getInstance(), null);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager)Application.getInstance().getSystemService(Context.POWER_SERVICE);
		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		wl.acquire();
	}

	/**
	 * Removes the notification from the system tray and tells the service to drop its record; a
	 * RemoteException is ignored.
	 */
	public void cancel(int id) {
		NotificationManager nm =  (NotificationManager)Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		if (service != null) {
			try {
                service.remove(id);
			} catch (RemoteException e) {
			}
        }
	}

	public void cancelByTag(@NonNull String tag, @NonNull String who) {
		// When the service is not connected, findId yields 0, so notification 0 is the one
		// cancelled.
		int id = findId(tag, who);
		cancel(id);
	}

	/**
	 * Clears the system tray, the service's records and, on MIUI, the Xiaomi push notifications as
	 * well.
	 */
	public void cancelAll() {
		NotificationManager nm =  (NotificationManager)Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		if (service != null) {
			try {
				service.clearAll();
			} catch (RemoteException e) {
			}
		}
		if (Application.getInstance().isMiui()) {
			// 清空服务端通知栏
			com.xiaomi.mipush.sdk.MiPushClient.clearNotification(Application.getInstance());
		}
	}

	/**
	 * 推送服务接收的消息次数+1
     */
	public int getCountById(int id) {
		// Returns 0 when the service is not connected or the call fails, which makes show skip the
		// number badge.
		int count = 0;
		if (service != null) {
			try {
				count = service.increment(id);
			} catch (RemoteException e) {
			}
		}
		return count;
	}

	public void setCountById(int id, int count) {
		if (service != null) {
			try {
				service.setCount(id, count);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The service maps a tag and who pair to an id. If it is not connected or the call fails, 0 is
	 * returned.
	 */
	public int findId(@NonNull String tag, @NonNull String who) {
		int id = 0;
		if (service != null) {
			try {
				id = service.allocateId(tag, who);
			} catch (RemoteException e) {
			}
		}
		return id;
	}

	private boolean isPushAllowed() {
		// Defaults to allowed, so sound and vibration still follow the settings when the service
		// is unavailable.
		if (service != null) {
			try {
				return service.isThrottlePassed();
			} catch (RemoteException e) {
			}
		}
		return true;
	}
	
	/**
	 * 将通知的动作和参数复制到目标Intent
	 */
	public static void copyExtras(@Nullable Intent src, @NonNull Intent intent) {
		if (src == null) {
			return;
		}
		
		String action = src.getStringExtra(ACTION_KEY);
		Bundle parameter = src.getBundleExtra(PARAMETER_KEY);
		// The action is always written, even when null; the id is not copied.
		intent.putExtra(ACTION_KEY, action);
		if (parameter != null) {
			intent.putExtra(PARAMETER_KEY, parameter);
		}
	}
	
	@NonNull
	public static String getAction(@Nullable Intent intent) {
		if (intent == null) {
			return "";
		}

		String action = intent.getStringExtra(ACTION_KEY);
		return action == null ? "" : action;
	}
	
	@NonNull
	public static Bundle getParameter(@Nullable Intent intent) {
		if (intent == null) {
			return new Bundle();
		}

		Bundle bundle = intent.getBundleExtra(PARAMETER_KEY);
		return bundle == null ? new Bundle() : bundle;
	}

	public static int getId(@Nullable Intent intent) {
		if (intent == null) {
			return 0;
		}

		// A missing intent or extra gives 0.
		return intent.getIntExtra(ID_KEY, 0);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = IPushService.PushServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        this.service = null;
	}
}
