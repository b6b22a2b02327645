/*
 * Wraps an Android Location with address details and a point type, using setters that return this
 * so that values can be chained.
 */
package com.obvanor.hi7.foundation.location;

import android.location.Location;

/**
 * 对Location的镜像实体类
 *
 */
public class MSLocation {
    /**
     * The wrapped fix comes from the constructor and has no setter.
     */
    private Location location;//location
    private String country;//国家信息
    private String province;//省/直辖市信息
    private String city;//城市信息
    private String cityCode;//城市编码
    private String district;//城区信息
    private String poiName;//兴趣点
    private String address;//地址信息
    private String street;//街道信息
    private String road;//道路信息
    /**
     * Stays at 0, which equals POINT_TYPE_GPS, until setPointType accepts a value.
     */
    private int pointType;//坐标点类型
    /**
     * 坐标点类型GPS
     */
    public static final int POINT_TYPE_GPS = 0;
    /**
     * 坐标点类型Provider
     */
    public static final int POINT_TYPE_PROVIDER = 1;


    /**
     * Only the Location is set here; every address field stays null until its setter runs.
     */
    public MSLocation(Location location){
        this.location=location;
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

    public String getPoiName() {
        return poiName;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet() {
        return street;
    }

    public String getRoad() {
        return road;
    }

    public Location getLocation() {
        return location;
    }

    public int getPointType() {
        return pointType;
    }

    public MSLocation setAddress(String address) {
        this.address = address;
        return this;
    }

    public MSLocation setCity(String city) {
        this.city = city;
        return this;
    }

    public MSLocation setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public MSLocation setCountry(String country) {
        this.country = country;
        return this;
    }

    public MSLocation setDistrict(String district) {
        this.district = district;
        return this;
    }

    public MSLocation setPoiName(String poiName) {
        this.poiName = poiName;
        return this;
    }

    /**
     * Only POINT_TYPE_GPS or POINT_TYPE_PROVIDER is stored, and any other value keeps the previous
     * type. For example, setPointType(5) after setPointType(1) leaves 1.
     */
    public MSLocation setPointType(int pointType) {
        if (pointType == POINT_TYPE_GPS || pointType == POINT_TYPE_PROVIDER) {
            this.pointType = pointType;
        }
        return this;
    }

    public MSLocation setProvince(String province) {
        this.province = province;
        return this;
    }

    public MSLocation setRoad(String road) {
        this.road = road;
        return this;
    }

    public MSLocation setStreet(String street) {
        this.street = street;
        return this;
    }


}
