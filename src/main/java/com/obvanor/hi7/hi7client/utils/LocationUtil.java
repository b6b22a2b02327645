package com.obvanor.hi7.hi7client.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 当前位置：系统最后已知的位置（无权限或无位置时为 0 与空城市名）。
 */
public class LocationUtil {
    private static LocationUtil instance;
    private final Context context;
    public double longitude;
    public double latitude;
    public String cityName = "";

    private LocationUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    public void startLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopLocation() {
    }
}
