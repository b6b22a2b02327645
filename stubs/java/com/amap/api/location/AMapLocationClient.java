// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient). It has no AMap
// network location: each fix is the newest last-known location of the system LocationManager
// (whatever the device, or a test, has set there). With none it answers error 13 (no fix), and
// without location permission error 12. Results go to the listeners on the main thread, once or
// every interval as the options say, until stopLocation(). When the options ask for an address,
// country, province, city and district come from the platform's android.location.Geocoder (whatever
// the device, or a test, provides); else, or when it finds none, they stay empty.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationClientOption current = option;
            AMapLocation location = locate(current);
            if (current.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, current.getInterval());
            }
            for (AMapLocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option.copy();
        }
    }

    public void startLocation() {
        mainHandler.removeCallbacks(locateTask);
        started = true;
        mainHandler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /**
     * Fixes keep the platform's coordinates, with no conversion to the GCJ-02 coordinates that
     * AMap's client reports inside mainland China. Of the options, only once, interval and
     * need-address are read here; the location mode and the HTTP timeout are stored but have no
     * effect, while AMap's client uses the mode to choose between network and device positioning.
     */
    private AMapLocation locate(AMapLocationClientOption current) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
        } catch (SecurityException e) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (best == null) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，没有可用的定位信息");
        }
        AMapLocation location = new AMapLocation(best);
        if (current.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.setCountry(text(address.getCountryName()));
                    location.setProvince(text(address.getAdminArea()));
                    location.setCity(text(address.getLocality()));
                    location.setDistrict(text(address.getSubLocality()));
                }
            } catch (Exception e) {
                // no address: the fix goes out without one
            }
        }
        return location;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
