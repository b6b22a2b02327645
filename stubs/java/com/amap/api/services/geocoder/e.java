// Stand-in for AMap search's RegeocodeResult (com.amap.api.services.geocoder.e in the app's obfuscated
// calls): a() the query asked, b() the address found (null when none was).
package com.amap.api.services.geocoder;

public class e {

    private final d query;
    private final RegeocodeAddress address;

    e(d query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public d a() {
        return query;
    }

    public RegeocodeAddress b() {
        return address;
    }
}
