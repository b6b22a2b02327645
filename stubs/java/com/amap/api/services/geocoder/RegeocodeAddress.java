// Stand-in for AMap search's RegeocodeAddress (com.amap.api.services.geocoder.RegeocodeAddress), with
// the getters the app calls: formatted address, province, city, city code, area code, district,
// township, neighborhood, street number and roads.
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
        // City code is always empty here, unlike AMap's, which gives the city's code.
        cityCode = "";
        // AMap's adCode is the administrative division code. This holds the postal code instead,
        // or empty.
        adCode = text(address.getPostalCode());
        district = text(address.getSubLocality());
        township = text(address.getSubAdminArea());
        neighborhood = text(address.getPremises());
        String street = text(address.getThoroughfare());
        streetNumber = new StreetNumber(street);
        if (!street.isEmpty()) {
            // At most one road, the thoroughfare, is ever listed.
            roads.add(new RegeocodeRoad(street));
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
