// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.location;

/**
 * A location fix: error code (0 = success) and text, coordinates and, when an address was asked
 * for, the address fields. A plain holder, so that Gson and fastjson read and write it as is.
 */
public class AMapLocation {
    private String provider;
    int errorCode;
    String errorInfo = "success";
    double latitude;
    double longitude;
    String province = "";
    String city = "";
    String district = "";
    String cityCode = "";
    String adCode = "";
    String address = "";
    String poiName = "";
    String street = "";
    String buildingId = "";
    String description = "";

    public AMapLocation(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + "#longitude=" + longitude + "#province=" + province + "#city=" + city
                + "#district=" + district + "#address=" + address + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
