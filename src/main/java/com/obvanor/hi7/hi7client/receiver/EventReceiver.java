/*
 * Starts PushService on each received push broadcast, then hands the intent on to the push
 * library's own receiver logic.
 */
package com.obvanor.hi7.hi7client.receiver;

import android.content.Context;
import android.content.Intent;

import com.obvanor.hi7.hi7client.service.PushService;

import io.rong.push.PushReceiver;

/**
 * 收到推送广播时启动后台推送服务
 */
public class EventReceiver extends PushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context.getApplicationContext(), PushService.class));
        super.onReceive(context, intent);
    }
}
