// Stand-in for AMap search's GeocodeSearch (com.amap.api.services.geocoder.GeocodeSearch):
// setOnGeocodeSearchListener(listener) sets the listener, getFromLocationAsyn(query) looks the address
// of a point up asynchronously.
// It has no AMap service: it asks the platform's android.location.Geocoder (whatever the device, or
// a test, provides) on a worker thread and answers on the main thread: code 0 with the address, or
// NO_RESULT with none when the geocoder is absent, fails or finds nothing.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {

    /** Listener for lookup results: onRegeocodeSearched for addresses, onGeocodeSearched for points. */
    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    /** Code of a lookup that found no address. */
    public static final int NO_RESULT = 1901;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress found = lookUp(query);
                final RegeocodeResult result = new RegeocodeResult(query, found);
                final int code = found == null ? NO_RESULT : 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) {
                            l.onRegeocodeSearched(result, code);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private RegeocodeAddress lookUp(RegeocodeQuery query) {
        if (!Geocoder.isPresent() || query.getPoint() == null) {
            return null;
        }
        try {
            // The point goes to the platform geocoder as given. The query's latLonType and radius
            // are not used, while AMap's search reads both.
            List<Address> list = new Geocoder(context).getFromLocation(
                    query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return new RegeocodeAddress(list.get(0));
        } catch (Exception e) {
            return null;
        }
    }
}
