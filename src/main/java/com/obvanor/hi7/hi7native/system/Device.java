/*
 * Returns a device id: the Digest.sha1 of ANDROID_ID, or, when that is empty, of a random UUID
 * created once and saved under "device.id" in the default SharedPreferences. The context comes
 * from Foundation on every call, so the Application must be set there before the first call.
 */
package com.obvanor.hi7.hi7native.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.crypto.Digest;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID 的 SHA-1；系统没有 ANDROID_ID 时，用首次生成并保存在默认 SharedPreferences
 * （"device.id"）中的随机 UUID。需要 Foundation 已设置当前 Application。
 */
public final class Device {

    private Device() {
    }

    public static String getDeviceId() {
        Context context = Foundation.shareInstance().currentApplication();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(androidId)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            androidId = sp.getString("device.id", null);
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
                // apply updates the in-memory preferences at once, so a second call in the same
                // process reads the same UUID.
                sp.edit().putString("device.id", androidId).apply();
            }
        }
        // Both sources are hashed, so callers never receive the raw ANDROID_ID or UUID.
        return Digest.sha1(androidId);
    }
}
