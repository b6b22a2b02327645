/*
 * Returns Device.getDeviceId(); the context argument is not used.
 */
package com.obvanor.hi7.hi7client.utils;

import android.content.Context;

import com.obvanor.hi7.hi7native.system.Device;

/**
 * 设备唯一码：与主程序的设备号相同。
 */
public class GetOnlyCodeUtils {
    public static String getOnlyCode(Context context) {
        return Device.getDeviceId();
    }
}
