/*
 * Describes a reverse geocode request as a coordinate pair and a query type, built through chained
 * setters; fields that are never set read 0 or 0.0.
 */
package com.obvanor.hi7.foundation.location;

/**
 * 逆地址编码查询条件
 *
 */
public class ReGeocodeQuery {
    private double latitude;//纬度坐标
    private double longitude;//经度坐标
    private int type;//查询类型

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getType() {
        return type;
    }

    public ReGeocodeQuery setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public ReGeocodeQuery setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public ReGeocodeQuery setType(int type) {
        this.type = type;
        return this;
    }
}
