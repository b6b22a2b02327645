// Stand-in for Baidu map SDK's initialiser (com.baidu.mapapi.SDKInitializer): there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Empty: Baidu's initialize sets up the map SDK, but nothing starts here.
     */
    public static void initialize(Context context) {
    }
}
