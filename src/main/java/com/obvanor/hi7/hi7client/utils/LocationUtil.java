/*
 * One shared instance turns location fixes into public coordinate fields and a city name.
 * startLocation registers the instance as listener with every non-passive provider and replays the
 * newest cached fix at once. Each fix then goes through onLocationChanged, which stores the
 * coordinates and hands the reverse lookup to a work thread. The city is applied back in
 * onPostExecute. stopLocation unregisters the same instance, so both calls must reach the one
 * object returned by getInstance.
 */
package com.obvanor.hi7.hi7client.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.hi7client.baseapp.BroadcastConst;

import java.util.List;

/**
 * 当前位置：从 startLocation 到 stopLocation 跟随系统的定位，保存最新的经纬度，
 * 并用系统的 Geocoder 查出所在城市；城市变化时发送定位广播 BroadcastConst.Broadcast_Location。
 * 无权限或无位置时为 0 与空城市名。
 */
public class LocationUtil implements LocationListener {
    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static LocationUtil instance;
    private final Context context;
    public double longitude;
    public double latitude;
    public String cityName = "";

    private LocationUtil(Context context) {
        // The application context is kept so that the static instance does not hold on to an
        // activity.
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
            Location latest = null;
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest time across providers; a fix at 5000 ms replaces
                // one at 1000 ms.
                if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                    latest = last;
                }
                // Asks for updates at most every 60000 ms with no minimum distance, delivered on
                // the main looper, so the fields are written on the main thread.
                manager.requestLocationUpdates(provider, 60 * 1000, 0, this, Looper.getMainLooper());
            }
            if (latest != null) {
                // Gives coordinates right away instead of waiting up to a minute for the first
                // update.
                onLocationChanged(latest);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this listener from every provider it was registered with.
     */
    public void stopLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates change immediately, before the city lookup finishes, so for a moment they
        // can be newer than cityName.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        // The Geocoder may ask a network service and wait for it, so the city is looked up on a
        // work thread and taken on the main thread.
        GlobalThreadQueue.shareInstance().postToWork(location, new BackgroundTask<Location, String>() {
            @Override
            protected String doInBackground(@Nullable Location at) {
                String city = null;
                try {
                    // Only one result is asked for. A null or empty list, or an exception, leaves
                    // city null.
                    List<Address> found = new Geocoder(context).getFromLocation(at.getLatitude(), at.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        city = found.get(0).getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return city;
            }

            @Override
            protected void onPostExecute(@Nullable String city) {
                // A null, empty or unchanged city keeps the old name and sends nothing. Only a
                // new, non-empty locality triggers the broadcast.
                if (!TextUtils.isEmpty(city) && !city.equals(cityName)) {
                    cityName = city;
                    context.sendBroadcast(new Intent(BroadcastConst.Broadcast_Location));
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
