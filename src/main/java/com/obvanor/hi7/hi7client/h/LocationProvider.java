/*
 * Shares one AMapLocationManager across the app and turns its fixes into a cached location plus
 * session updates. locate does one of three things: it queues the callback behind a request
 * already running, answers from the last fix if that fix is under five minutes old, or asks for
 * location permission and starts a new request. A fix with a city is stored in SessionManager at
 * once; one without a city is reverse-geocoded first. Every outcome ends in notifyCallbacks, which
 * releases all queued callbacks and clears the locating flag.
 */
package com.obvanor.hi7.hi7client.h;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.location.GeocodeSearchListener;
import com.obvanor.hi7.foundation.location.MSLocation;
import com.obvanor.hi7.foundation.location.MSLocationListener;
import com.obvanor.hi7.foundation.location.ReGeocodeAddress;
import com.obvanor.hi7.foundation.location.ReGeocodeQuery;
import com.obvanor.hi7.hi7client.callback.DataCallback;
import com.obvanor.hi7.hi7client.callback.Permissions;
import com.obvanor.hi7.hi7client.session.SessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider implements GeocodeSearchListener, MSLocationListener {
    /**
     * Fixes younger than this are reused: 1000 * 60 * 5 = 300000 ms.
     */
    private static final long CACHE_TIME_MS = 1000 * 60 * 5;
    private static LocationProvider instance;
    private boolean locating;
    private AMapLocationManager locationManager;
    /**
     * Held weakly, so a callback whose owner has been collected is skipped instead of being kept
     * alive by a long request.
     */
    private List<WeakReference<DataCallback<MSLocation, Exception>>> pendingCallbacks;
    private MSLocation lastLocation;
    /**
     * Starts at 0, so the first locate always misses the cache; it is set only when a request
     * succeeds.
     */
    private long lastLocatedTime;

    public static LocationProvider getInstance() {
        synchronized (LocationProvider.class) {
            if (instance == null) {
                instance = new LocationProvider();
            }
        }
        return instance;
    }

    private LocationProvider() {
        locationManager = new AMapLocationManager();
        locationManager.setListener(this);
        locationManager.setOnGeocodeSearchListener(this);
        pendingCallbacks = new ArrayList<>();
    }

    public synchronized void locate(DataCallback<MSLocation, Exception> callback) {
        // While a request runs, a new callback just joins the queue; a null callback is accepted
        // and ignored in every branch.
        if (locating) {
            if (callback != null) {
                pendingCallbacks.add(new WeakReference<>(callback));
            }
        } else if (System.currentTimeMillis() - lastLocatedTime < CACHE_TIME_MS) {
            if (callback != null) {
                callback.onSuccess(lastLocation);
            }
        } else {
            locating = true;
            if (callback != null) {
                pendingCallbacks.add(new WeakReference<>(callback));
            }
            // 请求定位权限，如果允许就使用高精度定位，否则进行低精度定位
            Permissions.requestLocation(new Permissions.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        // Granted permission selects mode 0 and denial selects mode 2; the
                        // interval is never set here, so the manager stops after the first fix.
                        locationManager.setLocationMode(0);
                    } else {
                        locationManager.setLocationMode(2);
                    }
                    locationManager.requestLocation();
                }
            });
        }
    }

    @Override
    public void onLocationChanged(MSLocation data) {
        lastLocation = data;
        // An empty city triggers a reverse geocode with the fix's coordinates and point type;
        // callbacks then wait for onRegeocodeSearched.
        if (TextUtils.isEmpty(data.getCity())) {
            ReGeocodeQuery query = new ReGeocodeQuery();
            query.setLatitude(data.getLocation().getLatitude());
            query.setLongitude(data.getLocation().getLongitude());
            query.setType(data.getPointType());

            locationManager.queryAddressFromLocation(query);
        } else {
            String desc = formatAddress(data.getCountry(), data.getProvince(), data.getCity(), data.getDistrict());
            SessionManager.getInstance()
                    .setLocation(data.getLocation().getLatitude(), data.getLocation().getLongitude())
                    .setCity(data.getCity())
                    .setLocationDescription(desc);
            notifyCallbacks(true);
        }
    }

    @Override
    public void onLocationFailed(int code, String msg) {
        notifyCallbacks(false);
    }

    @Override
    public void onRegeocodeSearched(boolean success, ReGeocodeAddress result, ReGeocodeQuery query) {
        if (success) {
            String desc = formatAddress(result.getCountry(), result.getProvince(), result.getCity(), result.getDistrict());
            SessionManager.getInstance()
                    .setLocation(query.getLatitude(), query.getLongitude())
                    .setCity(result.getCity())
                    .setLocationDescription(desc);

        }
        notifyCallbacks(success);
    }

    private synchronized void notifyCallbacks(boolean success) {
        // Copies the queue, clears it and resets locating before invoking anything, so a callback
        // that calls locate again is handled as a new call rather than being added to the list
        // being iterated.
        List<WeakReference<DataCallback<MSLocation, Exception>>> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        locating = false;
        if (success) {
            lastLocatedTime = System.currentTimeMillis();
            for (WeakReference<DataCallback<MSLocation, Exception>> reference : callbacks) {
                DataCallback<MSLocation, Exception> callback = reference.get();
                if (callback != null) {
                    callback.onSuccess(lastLocation);
                }
            }
        } else {
            for (WeakReference<DataCallback<MSLocation, Exception>> reference : callbacks) {
                DataCallback<MSLocation, Exception> callback = reference.get();
                if (callback != null) {
                    // Failures pass null rather than an exception object.
                    callback.onFailure(null);
                }
            }
        }
    }

    @NonNull
    public String formatAddress(String country, String province, String city, String district) {
        String address;
        // province must not be null. When it equals city it is skipped, e.g. country "A", province
        // "P", city "P" and district "D" give "A P D"; the literal 中国 is then removed wherever it
        // appears.
        if (province.equals(city)) {
            address = country + " " + city + " " + district;
        } else {
            address = country + " " + province + " " + city + " " + district;
        }

        // 移除“中国”
        return address.replace("中国", "");
    }
}
