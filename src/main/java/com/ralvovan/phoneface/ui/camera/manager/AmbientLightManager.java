package com.ralvovan.phoneface.ui.camera.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.ralvovan.phoneface.ui.camera.CameraManager;
import com.ralvovan.phoneface.ui.camera.FrontLightMode;

/**
 * Turns the torch on and off with the light sensor, as the front light preference
 * (FrontLightMode.readPref, OFF when unset) says: AUTO follows the ambient light, ON keeps the
 * torch on while the sensor reports, OFF leaves the torch alone.
 */
public final class AmbientLightManager implements SensorEventListener {

    /**
     * Between 45 and 450 lux the torch keeps its current state. This gap stops it flickering near
     * a single threshold.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private FrontLightMode mode;
    private Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        mode = FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(context));
        // In OFF mode no listener is registered, so onSensorChanged never runs.
        if (mode != FrontLightMode.OFF) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // unregisterListener(this) removes this listener from every sensor.
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
        // Cleared so that readings still in flight after stop change nothing.
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For TYPE_LIGHT, values[0] is the illuminance in lux.
        float ambientLightLux = sensorEvent.values[0];
        if (cameraManager != null) {
            // In ON mode every reading turns the torch on, whatever the lux.
            if (mode == FrontLightMode.ON || ambientLightLux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // the accuracy does not change the torch
    }
}
