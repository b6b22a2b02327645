// Stand-in for AMap search's GeocodeSearch (com.amap.api.services.geocoder.c_2 in the app's obfuscated
// calls): a(listener) sets the listener, b(query) looks the address of a point up asynchronously.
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

public class c_2 {

    /** Listener for lookup results: a(result, code) for addresses, a(result, code) for points. */
    public interface a_2 {

        void a(e result, int code);

        void a(b_2 result, int code);
    }

    /** Code of a lookup that found no address. */
    public static final int NO_RESULT = 1901;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile a_2 listener;

    public c_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void b(final d query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress found = lookUp(query);
                final e result = new e(query, found);
                final int code = found == null ? NO_RESULT : 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        a_2 l = listener;
                        if (l != null) {
                            l.a(result, code);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private RegeocodeAddress lookUp(d query) {
        if (!Geocoder.isPresent() || query.point() == null) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(
                    query.point().getLatitude(), query.point().getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            return new RegeocodeAddress(list.get(0));
        } catch (Exception e) {
            return null;
        }
    }
}
