// Stand-in for Crashlytics (com.a.a.b_2 in the app's obfuscated calls), the Fabric kit handed to
// io.fabric.sdk.android.d.a: a(key, value) keeps custom keys in memory; no crash is reported.
package com.a.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public b_2() {
    }

    /** Sets a custom key attached to crash reports. */
    public static void a(String key, String value) {
        if (key != null) {
            keys.put(key, value == null ? "" : value);
        }
    }
}
