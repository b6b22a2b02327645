/*
 * Eager singleton holding the base library's global state: the current Application and the
 * activity type config that ActivityManager.start reads. The setters return this so startup code
 * can chain them. setDeviceId stores nothing here and only forwards the id to DeviceUtils.
 */
package com.obvanor.hi7.foundation;

import android.app.Application;

import com.obvanor.hi7.foundation.net.NetStateCheck;
import com.obvanor.hi7.foundation.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * 基础库的全局状态：当前 Application、设备标识，以及界面类型配置（assets/show_vc.config）。
 */
public final class Foundation {
    private static final Foundation instance = new Foundation();

    private Application currentApplication;
    /**
     * volatile, so a config set on one thread is seen by ActivityManager.start on another without
     * locking.
     */
    private volatile JSONObject activityConfig;

    private Foundation() {
    }

    public static Foundation shareInstance() {
        return instance;
    }

    /**
     * 设置当前 Application，并开始监听网络变化（NetStateCheck）
     */
    public Foundation setCurrentApplication(Application application) {
        // ActivityManager uses this Application as its Context when no activity is alive, so it
        // must be set before screens are started from the background.
        currentApplication = application;
        NetStateCheck.register(application);
        return this;
    }

    public Application currentApplication() {
        return currentApplication;
    }

    /**
     * 设备标识交给 DeviceUtils，请求头 _deviceId 等从那里读取
     */
    public Foundation setDeviceId(String deviceId) {
        DeviceUtils.init(deviceId);
        return this;
    }

    /**
     * 界面类型配置，ActivityManager.start(type, intent) 按它把类型解析为界面
     */
    public Foundation setActivityConfig(JSONObject config) {
        activityConfig = config;
        return this;
    }

    public JSONObject getActivityConfig() {
        return activityConfig;
    }
}
