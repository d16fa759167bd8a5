// Stand-in for the Baidu location SDK's BDLocation (not served here): one result of the stand-in
// LocationClient. A fix from the device carries its latitude and longitude and the type of the
// provider that made it; no fix gives TypeServerError (167). The address parts come from the
// SDK's own servers, which the stand-in does not have, so they stay null.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
