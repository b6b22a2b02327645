// Stand-in for AMap search's RegeocodeQuery (com.amap.api.services.geocoder.d in the app's obfuscated
// calls): point, radius in metres and coordinate type ("gps" or "autonavi").
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class d {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public d(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    LatLonPoint point() {
        return point;
    }
}
