// Stand-in for the Baidu location SDK's LocationClient (not served here), a device and provider
// service: start() reads Android's LocationManager for its last known fix (GPS, then network,
// as the option's one location mode says) and hands the result to every registered listener
// on the main thread, as a BDLocation of type TypeGpsLocation / TypeNetWorkLocation with the fix's
// latitude and longitude, or of type TypeServerError when there is no fix (or no permission).
// One result per start(); stop() drops a result not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    /** The option's one location mode is the one locate() follows, so there is nothing to keep. */
    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        mMainHandler.removeCallbacks(mLocate);
        mMainHandler.post(mLocate);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mLocate);
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (fix != null) {
            return new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude());
        }
        fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        if (fix != null) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, fix.getLatitude(), fix.getLongitude());
        }
        return new BDLocation(BDLocation.TypeServerError, 0, 0);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider on this device.
            return null;
        }
    }
}
