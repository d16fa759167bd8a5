// Stand-in for the Baidu location SDK's LocationClient (not served here), a device and provider
// service: start() reads Android's LocationManager for its last known fix (from the providers
// the option's location mode names, GPS first) and hands the result to every registered listener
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
    private LocationClientOption mOption = new LocationClientOption();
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

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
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
        LocationClientOption.LocationMode mode = mOption.getLocationMode();
        if (mode != LocationClientOption.LocationMode.Battery_Saving) {
            Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (fix != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude());
            }
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            Location fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            if (fix != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, fix.getLatitude(), fix.getLongitude());
            }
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
