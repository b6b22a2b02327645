/*
 * Opens the app when a push notification is clicked, choosing the target by whether the client
 * process is running and has live activities. In every branch the clicked notification is
 * cancelled first and the incoming intent's extras are copied onto the new intent.
 */
package com.obvanor.hi7.hi7client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.activity.home.HomeActivity;
import com.obvanor.hi7.hi7client.activity.start.LauncherActivity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;

/**
 * 推送消息点击跳转，处理客户端进程运行和未运行的情况
 */
public class PushNotificationClickedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.obvanor.hi7.hi7client.NOTIFICATION_CLICKED".equals(intent.getAction())) {
            handleClick(context, intent);
        }
    }

    /**
     * Public and static, so it can be called without going through onReceive; the notification id
     * is read from the incoming intent.
     */
    public static void handleClick(Context context, Intent intent) {
        NotificationHelper.getInstance().cancel(NotificationHelper.getId(intent));
        if(Application.getInstance().isClientProcessRunning()) {
            if(ActivityManager.getActivityManager().getActivities().size() == 0) {
                // No activity alive: start from the launcher.
                final Intent intent2 = new Intent(context, LauncherActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                NotificationHelper.copyExtras(intent,intent2);

                context.startActivity(intent2);
            } else {
                // With activities alive, HomeActivity is started with CLEAR_TOP, so activities
                // above an existing HomeActivity in its task are cleared.
                final Intent intent2 = new Intent(context, HomeActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                NotificationHelper.copyExtras(intent, intent2);

                context.startActivity(intent2);
            }
        } else {
            final String packageName = "com.obvanor.hi7.hi7client";
            Intent intent2 = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // When the process is not running, the package's launch intent is used, and
            // RESET_TASK_IF_NEEDED lets it bring an existing task forward.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            NotificationHelper.copyExtras(intent, intent2);

            context.startActivity(intent2);
        }
    }
}
