// Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption): mode,
// once/interval, HTTP timeout and whether an address is wanted.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving,
        Device_Sensors,
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;
    private long interval = 2000;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    /** Interval between fixes in ms; below 1000 counts as 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval < 1000 ? 1000 : interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        httpTimeOut = timeout;
        return this;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.locationMode = locationMode;
        o.onceLocation = onceLocation;
        o.interval = interval;
        o.httpTimeOut = httpTimeOut;
        o.needAddress = needAddress;
        return o;
    }
}
