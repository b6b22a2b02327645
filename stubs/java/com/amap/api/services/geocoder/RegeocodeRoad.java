// Stand-in for AMap search's RegeocodeRoad (com.amap.api.services.geocoder.RegeocodeRoad): getName() the road name.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {

    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
