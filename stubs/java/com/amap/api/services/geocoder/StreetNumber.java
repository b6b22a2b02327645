// Stand-in for AMap search's StreetNumber (com.amap.api.services.geocoder.StreetNumber): getStreet() the street.
package com.amap.api.services.geocoder;

public class StreetNumber {

    private final String street;

    StreetNumber(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }
}
