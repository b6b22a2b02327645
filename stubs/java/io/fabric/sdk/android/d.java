// Stand-in for Fabric's entry point (io.fabric.sdk.android.d in the app's obfuscated calls):
// a(context, kits...) starts Fabric once with the given kits; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class d {

    private static d instance;

    private final List<Object> kits;

    private d(Object[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static synchronized d a(Context context, Object... kits) {
        if (instance == null) {
            instance = new d(kits);
        }
        return instance;
    }
}
