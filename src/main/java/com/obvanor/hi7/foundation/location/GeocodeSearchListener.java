/*
 * Receives the outcome of a reverse geocode query together with the query itself.
 */
package com.obvanor.hi7.foundation.location;

public interface GeocodeSearchListener {
    /**
     * 逆地址解析回调
     */
    void onRegeocodeSearched(boolean isSuccess, ReGeocodeAddress address, ReGeocodeQuery query);
}
