// Stand-in for AMap search's GeocodeResult (com.amap.api.services.geocoder.b_2 in the app's obfuscated
// calls): the result type of a forward lookup, which the app never asks for.
package com.amap.api.services.geocoder;

public class b_2 {

    private b_2() {
    }
}
