/*
 * Runs the second stage of app startup: crash reporting tagged with a channel and an asset
 * timestamp, error-message loading, an activity config parsed from an asset, and the IM client.
 * Application calls initAll from its background task. The expression manager and the share SDK
 * start only in the main process. A deprecated helper reads a channel name from the APK and caches
 * it in shared preferences.
 */
package com.obvanor.hi7.hi7client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.IOUtils;
import com.obvanor.hi7.hi7client.bottle.ExpressionManager;
import com.obvanor.hi7.hi7client.callback.ErrorMessages;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.ImManager;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 启动初始化
 */
public final class AppInitializer {

    public static void initAll(Application context) {
        String timeStamp = FileUtils.readAssetsFileContent("timeStamp");
        initCrashReporting(context, BusinessRequest.executePost(), timeStamp);
        ErrorMessages.loadErrorMessages();
        String showVcString = FileUtils.readAssetsFileContent("show_vc.config");
        // A missing or malformed show_vc.config is ignored, and the Foundation activity config
        // stays unset.
        try {
            JSONObject object = new JSONObject(showVcString);
            Foundation.shareInstance().setActivityConfig(object);
        } catch (JSONException ignored) {
        }
        io.rong.imlib.RongIMClient.init(context);
        ImManager.initialize();

        // Every step above runs in every process; only these two are limited to the main process.
        if (Application.getInstance().isMainProcess()){
            ExpressionManager.getInstance();
            ShareSDK.initSDK(context);
        }
    }

    /**
     * 初始化Fabric并设置渠道、时间戳和构建类型
     */
    private static void initCrashReporting(android.app.Application context, String channel, String timeStamp) {
        // The condition compares two fixed literals, so it is always true and Fabric is started in
        // every build. The build_type tag is likewise fixed to release.
        if (!"debug".equalsIgnoreCase("release")) {
            io.fabric.sdk.android.Fabric.with(context, new com.crashlytics.android.Crashlytics());
            com.crashlytics.android.Crashlytics.setString("channel", channel);
            com.crashlytics.android.Crashlytics.setString("timestamp", timeStamp);
            com.crashlytics.android.Crashlytics.setString("build_type", "release");
        }
    }


    /**
     * 从APK的META-INF中读取渠道名，已废弃
     * @param context Context
     * @param keyName 读不到渠道名时返回的默认值
     * @return 字符串，渠道名
     */
    @Deprecated
    private static String readChannelFromApk(Context context, String keyName) {
        String result = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A channel cached by an earlier call is returned directly, so the APK is opened only on
        // the first read or after the preference is cleared.
        result = sp.getString("Channel", null);
        if (TextUtils.isEmpty(result)){
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(context.getPackageCodePath());
                ZipEntry entry = zipFile.getEntry("META-INF/CHANNEL_VALUE");
                if (entry != null) {
                    InputStream input = zipFile.getInputStream(entry);
                    // Reads at most 2048 bytes in a single read call; anything beyond that, or
                    // beyond what one read returns, is dropped. Example: a 10-byte entry gives
                    // length 10 and a 10-character string in the platform default charset.
                    byte[] infos = new byte[2048];
                    int length = input.read(infos);
                    if (length > 0)
                        result = new String(infos, 0, length);
                    if (!TextUtils.isEmpty(result))
                        sp.edit().putString("Channel", result).apply();
                    IOUtils.closeSilently(input);
                }
            } catch (Exception ignored) {
            }
            IOUtils.closeSilently(zipFile);
            // Falls back to keyName when the entry is absent, is empty, or an exception occurred;
            // the fallback is not cached.
            if (TextUtils.isEmpty(result))
                result = keyName;
        }
        return result;
    }
}
