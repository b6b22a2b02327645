// Stand-in for AMap search's GeocodeResult (com.amap.api.services.geocoder.GeocodeResult): the result
// type of a forward lookup, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
