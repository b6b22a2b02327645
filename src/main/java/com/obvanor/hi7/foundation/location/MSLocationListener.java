package com.obvanor.hi7.foundation.location;

/**
 * 定位监听
 *
 */
public interface MSLocationListener {
    /**
     * 位置信息发生变化时回调
     */
    void onLocationChanged(MSLocation location);

    /**
     * 定位失败时回调，错误码见 {@link IMSLocationManager#ERROR_CODE_FAILURE_LOCATION_PERMISSION }
     */
    void onLocationFailed(int errorCode, String errorMessage);
}
