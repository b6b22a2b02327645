/*
 * Tracks live activities in a list ordered so that the most recently resumed is last, and counts
 * started activities to tell foreground from background. Each activity must forward its lifecycle
 * callbacks for both to stay accurate. The same instance launches screens: startWithAction maps an
 * action name to a class or an implicit Intent, and start maps a type through the Foundation
 * config and getClassNameByType. Both launch from the top activity, or from the Application with
 * FLAG_ACTIVITY_NEW_TASK when no activity is alive. The instance lock guards the list and the
 * count.
 */
package com.obvanor.hi7.foundation.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvanor.hi7.foundation.Foundation;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面管理：记录存活的界面（BaseToolbarActivity 的生命周期回调 activityOnXxx），
 * 并按动作名或类型启动界面。
 * <p>
 * 动作名形如 ".activity.x.Y"，对应类 包名.activity.x.YActivity；没有该类时，改用隐式 Intent，
 * action 为 包名.activity.x.Y（由 manifest 的 intent-filter 接到承担该功能的界面）。
 * <p>
 * 类型（start(type, intent)）在 assets/show_vc.config 中查找，值为字符串时即界面
 * （".activity.x.Y" 或完整类名）；值为对象时，"type" 为交给 getClassNameByType 的类型
 * （如 "webview"），"params" 为其参数，"extras" 中的字符串在 intent 未带同名参数时放入 intent。
 */
public class ActivityManager {
    private static final String TAG = "ActivityManager";
    /**
     * Static slot filled only by setActivityManager; until then it is null, and
     * isBackgroundRunning reports background.
     */
    private static ActivityManager activityManager;

    private final List<Activity> activities = new ArrayList<>();
    /**
     * Goes up in onStart and down in onStop, never below 0. Example: A starts (1), B starts (2), A
     * stops (1), so the app is still in the foreground.
     */
    private int startedCount = 0;

    public ActivityManager() {
    }

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    public static void setActivityManager(ActivityManager manager) {
        activityManager = manager;
    }

    /**
     * 没有可见的界面时视为在后台运行
     */
    public static boolean isBackgroundRunning() {
        ActivityManager manager = activityManager;
        if (manager == null) {
            return true;
        }
        // Locks the instance copied into a local, so a concurrent setActivityManager cannot swap
        // the object during the check.
        synchronized (manager) {
            return manager.startedCount <= 0;
        }
    }

    /**
     * 存活界面的快照，按进入前台的先后排列，最后一个是顶层界面
     */
    public synchronized List<Activity> getActivities() {
        // Copied under the lock, so callers can iterate while activities are added or removed.
        return new ArrayList<>(activities);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void activityOnCreate(Activity activity, Bundle savedInstanceState) {
        // The contains check prevents a duplicate entry if onCreate is forwarded twice for the
        // same activity.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void activityOnStart(Activity activity) {
        startedCount++;
    }

    public synchronized void activityOnResume(Activity activity) {
        // The resumed activity becomes the top one.
        activities.remove(activity);
        // Removing and then adding moves the activity to the end. An activity resumed without a
        // tracked onCreate is added here as well.
        activities.add(activity);
    }

    public void activityOnPause(Activity activity) {
    }

    public void activityOnSaveInstanceState(Activity activity, Bundle outState) {
    }

    public synchronized void activityOnStop(Activity activity) {
        // The guard keeps the count at 0 when onStop arrives without a matching tracked onStart.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public synchronized void activityOnDestroy(Activity activity) {
        // Compares by identity (==), not equals, and removes every entry for this instance.
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == activity) {
                iterator.remove();
            }
        }
    }

    public void startWithAction(String action) {
        startWithAction(action, null);
    }

    public void startWithAction(String action, Intent intent) {
        Context context = getContext();
        // The context is the top activity, else the Application; with neither, the call does
        // nothing.
        if (context == null) {
            return;
        }
        intent = resolveAction(context, action, intent);
        if (!(context instanceof Activity)) {
            // Starting from a Context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If the action fell back to an implicit Intent that no filter in this package matches,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    public void startWithActionForResult(String action, Intent intent, int requestCode) {
        startWithActionForResult(getTopActivity(), action, intent, requestCode);
    }

    public void startWithActionForResult(Activity activity, String action, Intent intent, int requestCode) {
        if (activity == null) {
            // With no activity to receive a result, it launches without one and requestCode is
            // dropped.
            startWithAction(action, intent);
            return;
        }
        activity.startActivityForResult(resolveAction(activity, action, intent), requestCode);
    }

    /**
     * 按类型启动界面，类型见类说明
     */
    public void start(String type, Intent intent) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // A new Intent is made only when none is passed; otherwise the caller's Intent is changed
        // in place.
        if (intent == null) {
            intent = new Intent();
        }
        String resolvedType = type;
        String params = null;
        JSONObject config = Foundation.shareInstance().getActivityConfig();
        // opt returns null for a missing config or an unknown type. params then stays null, the
        // base getClassNameByType returns null, and nothing starts.
        Object entry = config == null ? null : config.opt(type);
        if (entry instanceof JSONObject) {
            JSONObject object = (JSONObject) entry;
            // Falls back to the original type when the entry has no "type" key.
            resolvedType = object.optString("type", type);
            params = object.optString("params", null);
            JSONObject extras = object.optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Config extras never overwrite values the caller already put in the intent,
                    // and they are always put as strings.
                    if (!intent.hasExtra(key)) {
                        intent.putExtra(key, extras.optString(key));
                    }
                }
            }
        } else if (entry != null) {
            // A string entry, or any other value that is not an object, becomes params through
            // toString, and the type is passed on unchanged.
            params = entry.toString();
        }
        String className = getClassNameByType(context, resolvedType, params);
        if (TextUtils.isEmpty(className)) {
            Log.w(TAG, "no activity for type " + type);
            return;
        }
        // The component uses this app's own package, so a full class name in the config must name
        // an activity in this app.
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 把类型解析为界面类名。基类使用配置中的参数：".activity.x.Y" 或完整类名；子类可接管特定类型。
     *
     * @return 类名，无法解析时返回null
     */
    protected String getClassNameByType(Context context, String type, String params) {
        // Empty or null params leave the base class unable to resolve the type; a subclass can
        // still handle the type on its own.
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        if (params.startsWith(".")) {
            // Example: package "p" with params ".activity.x.Y" gives "p.activity.x.YActivity". Any
            // other params is taken as a full class name.
            return context.getPackageName() + params + "Activity";
        }
        return params;
    }

    private Intent resolveAction(Context context, String action, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        String packageName = context.getPackageName();
        String className = packageName + action + "Activity";
        try {
            // forName with initialize set to false only checks that the class exists in this app's
            // loader and does not run its static initializers.
            Class.forName(className, false, context.getClassLoader());
            intent.setClassName(packageName, className);
        } catch (ClassNotFoundException e) {
            intent.setAction(packageName + action);
            // The implicit fallback is limited to this package, so only this app's intent filters
            // can match it.
            intent.setPackage(packageName);
        }
        return intent;
    }

    private Context getContext() {
        // Launching from the top activity keeps the new screen in that activity's task, so no
        // NEW_TASK flag is needed.
        Activity top = getTopActivity();
        if (top != null) {
            return top;
        }
        return Foundation.shareInstance().currentApplication();
    }
}
