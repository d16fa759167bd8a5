// Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served here): receives the
// results of a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
