package com.obvanor.hi7.foundation.location;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IMSLocationManager {

    /**
     * 默认定位模式
     */
    int LOCATION_MODE_DEFAULT = 0;
    /**
     * GPS定位模式
     */
    int LOCATION_MODE_GPS = 1;
    /**
     * 网络定位模式
     */
    int LOCATION_MODE_NETWORK = 2;
    /**
     * 高精度定位模式
     */
    int LOCATION_MODE_HEIGHT_ACCURACY = 3;

    /**
     * Source retention means only lint checks this; any int still compiles and is passed at run
     * time.
     */
    @IntDef({LOCATION_MODE_DEFAULT, LOCATION_MODE_GPS, LOCATION_MODE_HEIGHT_ACCURACY
            , LOCATION_MODE_NETWORK})
    @Retention(RetentionPolicy.SOURCE)
    @interface LocationMode {
    }

    /**
     * 单次定位的超时时间
     */
    long DEFAULT_TIMEOUT = 15000L;
    /**
     * 定位时间间隔
     * 默认 -1 单次定位
     */
    long DEFAULT_LOCATION_INTERVAL=-1;

    /**
     * 失败编码
     * 单次定位超时
     */
    int ERROR_CODE_LOCATION_TIMEOUT = -1000;
    /**
     * 失败编码
     * 定位权限被拒绝
     */
    int ERROR_CODE_FAILURE_LOCATION_PERMISSION = -1001;
    /**
     * 请求定位，根据定位时间间隔判定是单次还是多次
     */
    void requestLocation();

    /**
     * 停止定位
     */
    void stopLocation();

    /**
     * 设置定位时间间隔
     *
     * @param interval 间隔时间
     * @return 定位管理器
     */
    IMSLocationManager setLocationInterval(long interval);

    /**
     * 设置定位超时时间
     *
     * @param timeout 单次定位的超时时间
     * @return 定位管理器
     */
    IMSLocationManager setTimeout(long timeout);

    /**
     * 设置定位模式
     *
     * @param locationMode 定位模式
     * @return 定位管理器
     */
    IMSLocationManager setLocationMode(@LocationMode int locationMode);


    /**
     * MSLocation accepts only POINT_TYPE_GPS or POINT_TYPE_PROVIDER as a point type.
     */
    IMSLocationManager setPointType(int pointType);

    IMSLocationManager setListener(MSLocationListener listener);

    void setOnGeocodeSearchListener(GeocodeSearchListener listeners);

    /**
     * 逆地理编码查询
     *
     * @param query 逆地理编码查询条件
     */
    void queryAddressFromLocation(ReGeocodeQuery query);

    /**
     * 销毁定位管理器
     */
    void destroy();
}
