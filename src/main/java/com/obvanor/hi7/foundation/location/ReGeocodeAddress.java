/*
 * Holds a reverse geocode result as address parts from country down to neighborhood, plus an area
 * code and a full address, filled by chained setters that return this.
 */
package com.obvanor.hi7.foundation.location;

/**
 * 地址对象描述类
 *
 */
public class ReGeocodeAddress {
    /**
     * There is no constructor, so each field starts null, and any part the filler never sets reads
     * back null.
     */
    private String province;//省
    private String city;//城市
    private String cityCode;//城市代码
    private String road;//道路
    private String street;//街道
    private String country;//国家
    private String district;//城区
    private String neighborhood;//小区
    private String township;//乡镇
    private String adCode;//区域编号
    private String address;//地址

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountry() {
        return country;
    }

    public String getDistrict() {
        return district;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getProvince() {
        return province;
    }

    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    public String getTownship() {
        return township;
    }

    /**
     * Setters store the value as given, with no check, and return this, so a result can be built
     * as new ReGeocodeAddress().setCity(a).setDistrict(b).
     */
    public ReGeocodeAddress setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public ReGeocodeAddress setAddress(String address) {
        this.address = address;
        return this;
    }


    public ReGeocodeAddress setCity(String city) {
        this.city = city;
        return this;
    }

    public ReGeocodeAddress setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public ReGeocodeAddress setCountry(String country) {
        this.country = country;
        return this;
    }

    public ReGeocodeAddress setDistrict(String district) {
        this.district = district;
        return this;
    }

    public ReGeocodeAddress setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
        return this;
    }

    public ReGeocodeAddress setProvince(String province) {
        this.province = province;
        return this;
    }

    public ReGeocodeAddress setRoad(String road) {
        this.road = road;
        return this;
    }

    public ReGeocodeAddress setStreet(String street) {
        this.street = street;
        return this;
    }

    public ReGeocodeAddress setTownship(String township) {
        this.township = township;
        return this;
    }

}
