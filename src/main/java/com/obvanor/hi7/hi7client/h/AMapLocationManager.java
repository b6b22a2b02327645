/*
 * Adapts the AMap location client and geocoder to the app's IMSLocationManager interface. Callers
 * configure it with the chained setters, register listeners, then call requestLocation. Fixes
 * arrive in onLocationChanged, may be converted between coordinate systems, and are passed on as
 * MSLocation. Reverse-geocode requests wait in pendingQueries until onRegeocodeSearched matches
 * the result back to the caller's query. A named timer reports failure if no usable fix arrives in
 * time, and destroy releases the client and drops the listeners and pending work.
 */
package com.obvanor.hi7.hi7client.h;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.obvanor.hi7.foundation.location.GeocodeSearchListener;
import com.obvanor.hi7.foundation.location.IMSLocationManager;
import com.obvanor.hi7.foundation.location.MSLocation;
import com.obvanor.hi7.foundation.location.MSLocationListener;
import com.obvanor.hi7.foundation.location.ReGeocodeAddress;
import com.obvanor.hi7.foundation.location.ReGeocodeQuery;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.TimeoutHandler;
import com.obvanor.hi7.hi7client.app.Application;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMapLocationManager implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, IMSLocationManager {

    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    private MSLocationListener locationListener;
    private GeocodeSearchListener geocodeListener;

    /**
     * -1 means single-shot mode: onLocationChanged stops the client after the first delivered fix.
     * Any value of 1 or more means continuous updates at that interval.
     */
    private long interval = -1;
    /**
     * In milliseconds; used both as the client's HTTP timeout and, divided by 1000, as the failure
     * timer in requestLocation.
     */
    private long timeout = 15 * 1000;
    private TimeoutHandler timeoutHandler;
    private int pointType = 0;

    private GeocodeSearch geocoder;
    /**
     * Keyed by the hashCode of the AMap query built for each request, so the async result can be
     * matched back to the caller's query; insertion order is kept.
     */
    private Map<Integer, ReGeocodeQuery> pendingQueries;

    public AMapLocationManager() {
        locationClient = new AMapLocationClient(Application.getInstance());
        locationClient.setLocationListener(this);
        clientOption = new AMapLocationClientOption();
        clientOption.setOnceLocation(false);
        clientOption.setHttpTimeOut(timeout);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        timeoutHandler = new TimeoutHandler();
        geocoder = new GeocodeSearch(Application.getInstance());
        geocoder.setOnGeocodeSearchListener(this);
        pendingQueries = new LinkedHashMap<>();
    }

    @Override
    public IMSLocationManager setPointType(int type) {
        if (type == 0 || type == 1) {
            pointType = type;
        }

        return this;
    }

    @Override
    public IMSLocationManager setLocationMode(int mode) {
        // Modes 0 and 3 both select high accuracy, 1 selects device sensors only and 2 battery
        // saving; other values leave the current mode unchanged.
        switch (mode) {
            case 0: {
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            }

            case 1: {
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            }

            case 2: {
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            }

            case 3: {
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            }
        }

        return this;
    }

    @Override
    public IMSLocationManager setLocationInterval(long interval) {
        // Zero or a negative value switches to a single fix; e.g. 5000 keeps the client running
        // and requests an update every 5000 ms.
        if (interval < 1) {
            this.interval = -1;
            clientOption.setOnceLocation(true);
        } else {
            this.interval = interval;
            clientOption.setOnceLocation(false);
            clientOption.setInterval(this.interval);
        }

        return this;
    }

    @Override
    public IMSLocationManager setTimeout(long interval) {
        // Values below 1 are ignored, keeping the previous timeout.
        if (interval >= 1) {
            timeout = interval;
            clientOption.setHttpTimeOut(timeout);
        }

        return this;
    }

    @Override
    public IMSLocationManager setListener(MSLocationListener listener) {
        locationListener = listener;
        return this;
    }

    @Override
    public void requestLocation() {
        if (locationClient == null) {
            return;
        }

        // Address data is requested on every start so onLocationChanged can fill city, district
        // and street without a separate geocode.
        clientOption.setNeedAddress(true);
        // Clears any earlier timer first so only one failure callback is pending; the default
        // 15000 ms timeout is passed as 15000 / 1000f = 15.0 and, on expiry, reports code -1000.
        // No timer is armed without a listener.
        timeoutHandler.removeAllHandler();
        if (locationListener != null) {
            timeoutHandler.addHandler("location", timeout / 1000f, new Runnable() {
                @Override
                public void run() {
                    locationListener.onLocationFailed(-1000, "Timeout");
                }
            });
        }

        locationClient.setLocationOption(clientOption);
        // 异步
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                // Reads the field once into a local because destroy may null it between the check
                // and the call.
                AMapLocationClient client = locationClient;
                if (client != null) {
                    client.startLocation();
                }
            }
        });
    }

    @Override
    public void stopLocation() {
        if (locationClient == null) {
            // With no client left, stopping is reported to the listener as a failure with code 0
            // and an empty message.
            if (locationListener != null) {
                locationListener.onLocationFailed(0, "");
            }
            return;
        }

        // 异步
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                AMapLocationClient client = locationClient;
                if (client != null) {
                    client.stopLocation();
                }
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Any nonzero AMap error cancels the timer and is forwarded; code 12 is rewritten to
        // -1001, and all others pass through unchanged.
        if (aMapLocation.getErrorCode() != 0) {
            timeoutHandler.removeHandler("location");
            int errCode = aMapLocation.getErrorCode();
            if (locationListener != null) {
                if (errCode == 12) {
                    locationListener.onLocationFailed(-1001, aMapLocation.getErrorInfo());
                } else {
                    locationListener.onLocationFailed(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                }
            }

            return;
        }

        int ptType = pointType;
        // A fix with longitude, latitude and accuracy all zero is dropped without cancelling the
        // timer, so the timeout can still fire if nothing better follows.
        if (aMapLocation.getLongitude() != 0 || aMapLocation.getLatitude() != 0 || aMapLocation.getAccuracy() != 0) {
            timeoutHandler.removeHandler("location");
        } else {
            return;
        }

        CoordinateConverter converter = new CoordinateConverter(Application.getInstance());
        // If the point lies where AMap data is available and type 0 was requested, the reported
        // type becomes 1 with the coordinates untouched. If it lies outside and type 1 was
        // requested, the coordinates are converted from GPS and keep type 1, or type 0 is reported
        // when conversion throws. Every other case reports the requested type.
        boolean isAmap = converter.isAMapDataAvailable(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        if (isAmap && pointType == 0) {
            ptType = 1;
        } else if (!isAmap && pointType == 1) {
            // 按GPS坐标转换，转换失败时类型记为0
            DPoint src = new DPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            converter.from(CoordinateConverter.CoordType.GPS);
            ptType = 0;
            try {
                converter.coord(src);
                DPoint res = converter.convert();
                aMapLocation.setLatitude(res.getLatitude());
                aMapLocation.setLongitude(res.getLongitude());
                ptType = pointType;
            } catch (Exception ignored) {
            }
        }

        if (locationListener != null) {
            MSLocation location = new MSLocation(aMapLocation);
            location.setCity(aMapLocation.getCity())
                    .setCityCode(aMapLocation.getCityCode())
                    .setAddress(aMapLocation.getAddress())
                    .setCountry(aMapLocation.getCountry())
                    .setDistrict(aMapLocation.getDistrict())
                    .setProvince(aMapLocation.getProvince())
                    .setRoad(aMapLocation.getStreet())
                    .setStreet(aMapLocation.getStreet())
                    .setPoiName(aMapLocation.getPoiName())
                    .setPointType(ptType);
            locationListener.onLocationChanged(location);
        }

        // Single-shot mode ends the session here, after the listener has the fix.
        if (interval == -1) {
            stopLocation();
        }
    }

    @Override
    public void queryAddressFromLocation(ReGeocodeQuery query) {
        // Without a geocoder, the failure is reported synchronously with a null address.
        if (geocoder == null) {
            if (geocodeListener != null) {
                geocodeListener.onRegeocodeSearched(false, null, query);
            }
        } else {
            LatLonPoint point = new LatLonPoint(query.getLatitude(), query.getLongitude());
            // Query type 0 is sent to the geocoder as "gps", any other value as "autonavi".
            RegeocodeQuery rq = new RegeocodeQuery(point, 10f, query.getType() == 0 ? "gps" : "autonavi");
            pendingQueries.put(rq.hashCode(), query);
            geocoder.getFromLocationAsyn(rq);
        }
    }

    @Override
    public void setOnGeocodeSearchListener(GeocodeSearchListener listener) {
        geocodeListener = listener;
    }

    @Override
    public void destroy() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }

        if (geocoder != null) {
            geocoder.setOnGeocodeSearchListener(null);
        }

        timeoutHandler.removeAllHandler();
        pendingQueries.clear();
        geocodeListener = null;
        locationListener = null;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // Removing the entry keeps pendingQueries from growing. An unknown hash yields a null
        // query, in which case the address is left empty and the listener still gets code == 0 as
        // success.
        ReGeocodeQuery query = pendingQueries.remove(result.getRegeocodeQuery().hashCode());
        ReGeocodeAddress addr = new ReGeocodeAddress();
        RegeocodeAddress geoAddr = result.getRegeocodeAddress();

        if (geocodeListener != null) {
            if (code == 0 && query != null) {
                addr.setCity(geoAddr.getCity())
                        .setCityCode(geoAddr.getCityCode())
                        .setAdCode(geoAddr.getAdCode())
                        .setAddress(geoAddr.getFormatAddress())
                        .setCountry("")
                        .setDistrict(geoAddr.getDistrict())
                        .setNeighborhood(geoAddr.getNeighborhood())
                        .setProvince(geoAddr.getProvince())
                        .setTownship(geoAddr.getTownship());
                // Street comes from the street-number record and road from the first listed road,
                // each falling back to an empty string.
                StreetNumber number = geoAddr.getStreetNumber();
                if (number != null) {
                    addr.setStreet(number.getStreet());
                } else {
                    addr.setStreet("");
                }
                List<RegeocodeRoad> roads = geoAddr.getRoads();
                if (roads != null && roads.size() > 0) {
                    addr.setRoad(roads.get(0).getName());
                } else {
                    addr.setRoad("");
                }
            }

            geocodeListener.onRegeocodeSearched(code == 0, addr, query);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {

    }
}
