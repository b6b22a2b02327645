// Stand-in for AMap search's RegeocodeAddress (com.amap.api.services.geocoder.RegeocodeAddress), with
// the app's obfuscated getters: a() formatted address, b() province, c() city, d() city code,
// e() area code, f() district, g() township, h() neighborhood, j() street number, k() roads.
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final String formatAddress;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String adCode;
    private final String district;
    private final String township;
    private final String neighborhood;
    private final StreetNumber streetNumber;
    private final List<RegeocodeRoad> roads = new ArrayList<>();

    /** Built from the platform geocoder's answer. */
    RegeocodeAddress(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.append(address.getAddressLine(i));
        }
        formatAddress = lines.toString();
        province = text(address.getAdminArea());
        city = text(address.getLocality());
        cityCode = "";
        adCode = text(address.getPostalCode());
        district = text(address.getSubLocality());
        township = text(address.getSubAdminArea());
        neighborhood = text(address.getPremises());
        String street = text(address.getThoroughfare());
        streetNumber = new StreetNumber(street);
        if (!street.isEmpty()) {
            roads.add(new RegeocodeRoad(street));
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String a() {
        return formatAddress;
    }

    public String b() {
        return province;
    }

    public String c() {
        return city;
    }

    public String d() {
        return cityCode;
    }

    public String e() {
        return adCode;
    }

    public String f() {
        return district;
    }

    public String g() {
        return township;
    }

    public String h() {
        return neighborhood;
    }

    public StreetNumber j() {
        return streetNumber;
    }

    public List<RegeocodeRoad> k() {
        return roads;
    }
}
