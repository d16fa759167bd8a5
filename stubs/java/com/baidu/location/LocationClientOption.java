// Stand-in for the Baidu location SDK's LocationClientOption (not served here): the settings of
// the stand-in LocationClient. Its one location mode, Hight_Accuracy (the one the app sets), asks
// GPS and then network for a fix. Coordinates are the device's own (WGS84); there is no address
// lookup.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    /** Hight_Accuracy is the only mode, so there is nothing to change. */
    public void setLocationMode(LocationMode mode) {
    }
}
