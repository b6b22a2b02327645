/*
 * Application subclass that drives startup for every process of the app. onCreate registers the
 * instance and the device id, then initApp loads AppConfig, applies the host config and the
 * channel, and splits by process. The main process installs a crash handler, notifications and
 * analytics, while other processes restore the session, verify the APK and start the push service.
 * A background task then runs AppInitializer.initAll, marks initialized under the class lock and
 * stores the version code. When it completes, the image picker is set up and a sticky event is
 * posted.
 */
package com.obvanor.hi7.hi7client.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import com.obvanor.hi7.hi7client.baseapp.SNSApplication;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.app.FoundationEvents;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.bottle.NotificationHelper;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.GlideImageLoader;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7native.VerifyApk;
import com.obvanor.hi7.hi7native.system.Device;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class Application extends SNSApplication {

    /**
     * Set in onCreate before initApp, so code reached from initApp, including
     * AppInitializer.initAll, can call getInstance.
     */
    private static Application instance;
    /**
     * Written and read only inside synchronized(Application.class), which pairs the background
     * write with isInitialized.
     */
    private boolean initialized;//is background init complate;
    /**
     * Computed by checkVersionCode before the background task stores the new code, so it compares
     * against the previous run.
     */
    private boolean versionChanged;//stored VersionCode differs from the current one;
    /**
     * Set by initMiuiAndVerify and false until that runs; in the main process it runs on the
     * background task.
     */
    private boolean apkVerified;
    private boolean miuiDetected;
    /**
     * Passed to the image picker as its selection limit when background init finishes in the main
     * process; later changes do not reach the picker.
     */
    private int imageSelectLimit = 9; // 可选择的图片张数
    private boolean cropEnabled = true; // 是否裁剪图片
    private boolean multiSelectEnabled = true; //是否可以多选图片

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The device id is set before initApp, so startup code and the requests it makes can read
        // it.
        Foundation.shareInstance()
                .setCurrentApplication(this)
                .setDeviceId(Device.getDeviceId());
        initApp();
    }

    /**
     * 初始化图片选择器的选项
     */
    private void initImagePicker(){

        GlideImageLoader imageLoader = new GlideImageLoader();
        com.lzy.imagepicker.ImagePicker imagePicker = com.lzy.imagepicker.ImagePicker.getInstance();
        imagePicker.setImageLoader(imageLoader);
        imagePicker.addOnImageSelectedListener(imageLoader);
        // Multi mode and crop are fixed here; these calls do not read the multiSelectEnabled or
        // cropEnabled fields.
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(imageSelectLimit);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.e("Application is onLowMemory !");
        // Posts a FoundationEvents with code 2 on the default EventBus for its subscribers.
        org.greenrobot.eventbus.EventBus.getDefault().post(new FoundationEvents(2));
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public void setVersionChanged(boolean versionChanged) {
        this.versionChanged = versionChanged;
    }

    /**
     * Compares the stored VersionCode preference with the build's code 17. A missing preference
     * reads as 0, so a first install counts as changed. Example: a stored 16 gives true and a
     * stored 17 gives false.
     */
    private synchronized void checkVersionCode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int lastVersionCode = sp.getInt("VersionCode", 0);
        int currentCode = 17;
        if (lastVersionCode != currentCode) {
            versionChanged = true;
        } else {
            versionChanged = false;
        }
    }

    public boolean isInitialized() {
        synchronized (Application.class) {
            return initialized;
        }
    }

    /**
     * Finishes every tracked activity, and with byForce also calls System.exit(0). When the
     * activity manager is null nothing happens, not even the exit.
     */
    public void exitApp(boolean byForce) {
        com.obvanor.hi7.foundation.app.ActivityManager activityManager = com.obvanor.hi7.foundation.app.ActivityManager.getActivityManager();
        if (activityManager != null) {
            List<Activity> activities = activityManager.getActivities();
            if (activities != null){
                for (Activity item : activities) {
                    item.finish();
                }
            }
            if (byForce) {
                System.exit(0);
            }
        }
    }

    /**
     * Returns true only when VerifyApk passes. On failure it shows a non-cancelable dialog on the
     * top activity whose OK button force-exits, or it force-exits at once when there is no top
     * activity; the false return is reached only in the dialog case.
     */
    public boolean checkApkIntegrity() {
        boolean isIntegrity = false;
        com.obvanor.hi7.foundation.app.ActivityManager activityManager = com.obvanor.hi7.foundation.app.ActivityManager.getActivityManager();
        if (!VerifyApk.verifyApk(this)) {
            if (activityManager != null && activityManager.getTopActivity() != null) {
                new AlertDialog.Builder(activityManager.getTopActivity())
                        .setTitle(R.string.warning)
                        .setMessage(R.string.app_001)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp(true);
                            }
                        }).setCancelable(false).show();
            } else {
                exitApp(true);
            }
        } else {
            isIntegrity = true;
        }

        return isIntegrity;
    }

    public boolean isMainProcess() {
        return getApplicationInfo().packageName.equals(SystemUtil.getCurrentProcessName());
    }

    public boolean isPushProcess() {
        return SystemUtil.getCurrentProcessName().equals("com.obvanor.hi7.push");
    }

    public boolean isClientProcessRunning() {
        return SystemUtil.isProcessWork("com.obvanor.hi7.hi7client");
    }

    public boolean isMiui() {
        return miuiDetected;
    }

    /**
     * Result of the VerifyApk check run during background init; read it after isInitialized().
     */
    public boolean isApkVerified() {
        return apkVerified;
    }

    private void initLogger() {
        // LogLevel.NONE turns off all Logger output, including the onLowMemory message.
        Logger.init("ShowMe")
                .logLevel(com.orhanobut.logger.LogLevel.NONE)
                .methodCount(2)
                .methodOffset(0);
    }

    private void initCrashHandler() {
        // The previous default handler is captured so the crash still reaches it after the
        // activities are closed.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Finishes every tracked activity before passing the exception on to the previous
                // handler.
                List<Activity> activities = com.obvanor.hi7.foundation.app.ActivityManager.getActivityManager().getActivities();
                if (activities != null){
                    for (Activity item : activities) {
                        item.finish();
                    }
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private void initApp() {
        AppConfig.loadConfig();
        // The host config is applied right after loading, before any step below can issue
        // requests.
        BusinessRequest.setHostConfig(AppConfig.getServerConfig());
        // Must run before the background task writes the new VersionCode.
        checkVersionCode();
        com.obvanor.hi7.foundation.app.ActivityManager.setActivityManager(new WebViewActivityManager());
        initLogger();
        // The asset holds a JSON object with value and name; missing keys fall back to 999998 and
        // unknown. The name is URL-encoded as UTF-8 before it is stored. A missing or malformed
        // asset leaves the channel unset.
        String channelString = FileUtils.readAssetsFileContent("CHANNEL_VALUE");
        try {
            JSONObject object = new JSONObject(channelString);
            BusinessRequest.setChannel(object.optString("value", "999998"));
            BusinessRequest.setChannelName(URLEncoder.encode(object.optString("name", "unknown"), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-main processes run initMiuiAndVerify synchronously here, while the main process
        // defers it to the background task below.
        if (isMainProcess()){
            initCrashHandler();
            NotificationHelper.getInstance();
            AnalyticsManager.getInstance().init(true, Application.getInstance(), true);
        }else {
            initMiuiAndVerify();
            // Every non-main process starts PushService, including the push process itself.
            startService(new Intent(this, com.obvanor.hi7.hi7client.service.PushService.class));
        }

        // initialized is set only after AppInitializer.initAll returns, so a true isInitialized
        // means all of its steps have run.
        GlobalThreadQueue.shareInstance().postToWork(new BackgroundTask<Object, Object>() {
            @Override
            @Nullable
            protected Object doInBackground(@Nullable Object param) {
                if (isMainProcess()) {
                    initMiuiAndVerify();
                }
                AppInitializer.initAll(instance);
                synchronized (Application.class) {
                    initialized = true;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Application.this);
                // VersionCode is written after initialization, so this run's checkVersionCode has
                // already seen the old value and versionChanged keeps its computed value.
                sp.edit().putInt("VersionCode", 17).apply();
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable Object result) {
                // Runs after doInBackground has returned.
                onBackgroundInitDone();
            }
        });
    }

    private void initMiuiAndVerify() {
        // Session restore and the host config both run before VerifyApk; in non-main processes
        // this repeats the setHostConfig call already made in initApp.
        com.obvanor.hi7.hi7client.session.SessionManager.getInstance().restore();
        BusinessRequest.setHostConfig(AppConfig.getServerConfig());

        apkVerified = VerifyApk.verifyApk(this);

        // A blank result or a lone newline means the property is unset, and miuiDetected stays
        // false. Any other output sets it, and nothing here resets it to false.
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(miuiVersion) && !"\n".equals(miuiVersion)) {
            miuiDetected = true;
        }
    }

    private void onBackgroundInitDone() {
        if (isMainProcess()){
            initImagePicker();
        }
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FoundationEvents(1));
    }

    /**
     * 获取系统属性
     * @param key key
     * @return value of property
     */
    public String getSystemProperty(@Nullable String key) {
        // Returns null when exec or the stream read throws IOException. With an empty key the
        // command is plain getprop, which prints all properties.
        String property = null;
        try {
            String execCmd = "getprop";
            if (!TextUtils.isEmpty(key)){
                execCmd += " " + key;
            }
            property = IOUtils.stream2String(Runtime.getRuntime().exec(execCmd).getInputStream());
        } catch (IOException ignored) {
        }
        return property;
    }
}
