// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the Fabric kit handed to
// io.fabric.sdk.android.Fabric.with: setString(key, value) keeps custom keys in memory; no crash is
// reported.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public Crashlytics() {
    }

    /** Sets a custom key attached to crash reports. */
    public static void setString(String key, String value) {
        if (key != null) {
            // Keys are stored but nothing reads them.
            keys.put(key, value == null ? "" : value);
        }
    }
}
