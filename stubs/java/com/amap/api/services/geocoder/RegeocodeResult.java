// Stand-in for AMap search's RegeocodeResult (com.amap.api.services.geocoder.RegeocodeResult):
// getRegeocodeQuery() the query asked, getRegeocodeAddress() the address found (null when none was).
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
