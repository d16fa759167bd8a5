// Stand-in for the Baidu map SDK's SDKInitializer (not served here). The real call starts the
// map engine; the app shows no map and the stand-in location service (com.baidu.location) needs
// no engine, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
