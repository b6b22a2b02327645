/*
 * Requests Android runtime permissions from the current top Activity and delivers the result
 * through a callback on the main thread. request checks each permission. If all are granted it
 * posts the callback right away; otherwise it stores the callback in pendingCallbacks under a key
 * built from the permission names, may show a rationale dialog, and asks the system with request
 * code 99. The Activity's result handler must pass the result to
 * invokeOnRequestPermissionsResultCallback, which removes the matching callback and posts it 300
 * ms later.
 */
package com.obvanor.hi7.foundation.utils;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;

import java.util.HashMap;

public class RuntimePermissionRequest
{
    /**
     * Keyed by buildRequestKey, so a second request for the same permissions replaces the earlier
     * pending callback; every access holds this map's monitor.
     */
    private static HashMap<String, OnRequestPermissionsResultCallback> pendingCallbacks = new HashMap<>();

    /**
     * Joins the last dot-separated segment of each non-empty name in order; for example,
     * android.permission.CAMERA followed by android.permission.RECORD_AUDIO gives
     * CAMERARECORD_AUDIO, so a different order gives a different key.
     */
    private static String buildRequestKey(String[] strings)
    {
        String key;
        if(null != strings && strings.length != 0)
        {
            StringBuilder sb = new StringBuilder();
            for(String str : strings)
            {
                if(TextUtils.isEmpty(str))
                {
                    continue;
                }

                String[] splitString = str.split("\\.");
                if(splitString.length == 0)
                {
                    continue;
                }

                sb.append(splitString[splitString.length - 1]);
            }

            key = sb.toString();
        }
        else
        {
            key = "";
        }

        return key;
    }

    public static void invokeOnRequestPermissionsResultCallback(final String[] permissions,
                                                                final int[] grantResults)
    {
        synchronized (pendingCallbacks)
        {
            if(pendingCallbacks.size() != 0)
            {
                // The key is rebuilt from the permissions the system reports, so it only matches
                // when they come back in the order they were requested.
                String key = buildRequestKey(permissions);
                final OnRequestPermissionsResultCallback callback = pendingCallbacks.remove(key);

                if(null != callback)
                {
                    // The callback runs 300 ms later on the main thread; a result with no matching
                    // key is dropped.
                    GlobalThreadQueue.shareInstance().postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onRequestPermissionsResult(permissions, grantResults);
                        }
                    }, 300L);
                }
            }
        }
    }

    @MainThread
    public static boolean request(@NonNull String permission, @Nullable String rationale,
                                  @NonNull OnRequestPermissionsResultCallback callback)
    {
        return request(new String[]{permission}, rationale, callback);
    }

    @MainThread
    public static boolean request(@NonNull final String[] permissions, @Nullable String rationale,
                                  @NonNull final OnRequestPermissionsResultCallback callback)
    {
        boolean hasActivity = true;
        // Without a top Activity nothing is requested and the callback is never called; the false
        // return is the only signal.
        Activity topActivity = ActivityManager.getActivityManager().getTopActivity();

        if(null == topActivity)
        {
            hasActivity = false;
        }
        else
        {
            Application app = Foundation.shareInstance().currentApplication();
            boolean grantPermission = true;
            boolean showRationale = false;
            final int[] grantResult = new int[permissions.length];

            for(int i = 0; i < permissions.length; i++)
            {
                String permission = permissions[i];
                grantResult[i] = ActivityCompat.checkSelfPermission(app, permission);
                if(grantResult[i] == PackageManager.PERMISSION_DENIED)
                {
                    grantPermission = false;
                    // The rationale flag is set when any denied permission is one the user turned
                    // down before without choosing not to be asked again.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(topActivity, permission))
                    {
                        showRationale = true;
                    }
                }
            }

            if(grantPermission)
            {
                // On this path grantResult is passed unchanged, and the callback runs after
                // request has returned.
                GlobalThreadQueue.shareInstance().postToMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onRequestPermissionsResult(permissions, grantResult);
                    }
                });
            }
            else
            {
                final Activity activity = topActivity;
                // The callback is stored before requestPermissions runs, so a result cannot arrive
                // before it is registered.
                synchronized (pendingCallbacks)
                {
                    String key = buildRequestKey(permissions);
                    pendingCallbacks.put(key, callback);
                }

                if(showRationale && !TextUtils.isEmpty(rationale))
                {
                    // The dialog can't be cancelled, so the user has to press OK, which then
                    // issues the request.
                    new AlertDialog.Builder(topActivity)
                            .setMessage(rationale)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ActivityCompat.requestPermissions(activity, permissions, 99);
                                }
                            })
                            .show();
                }
                else
                {
                    ActivityCompat.requestPermissions(activity, permissions, 99);
                }
            }
        }

        // true means a request was started or answered, not that the permissions were granted.
        return hasActivity;
    }


    public interface OnRequestPermissionsResultCallback
    {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
}
