// Stand-in for the Baidu location SDK's LocationClientOption (not served here): the settings of
// the stand-in LocationClient. The location mode picks the device providers asked for a fix:
// Hight_Accuracy GPS then network (the default), Battery_Saving network only, Device_Sensors GPS
// only. Coordinates are the device's own (WGS84); there is no address lookup.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public LocationMode getLocationMode() {
        return mLocationMode;
    }
}
