/*
 * Subclasses register class names by minimum SDK level, and build() walks them from the highest
 * level down. It skips any level above the running one and returns the first class that reflection
 * can load and create through a public no-argument constructor. A class that is missing, fails to
 * construct or does not implement the managed interface is logged and skipped, and the default
 * object ends the search.
 */
package com.meldavik.face.platform;

import android.os.Build;

import com.meldavik.utils.Logs;

import java.util.Map;
import java.util.TreeMap;

/**
 * Chooses an implementation of an interface by the running SDK level: the class registered for the
 * highest level not above Build.VERSION.SDK_INT, loaded by name, or the default one.
 */
public abstract class PlatformSupportManager<T> {
    private static final String TAG = PlatformSupportManager.class.getSimpleName();
    private final Class<T> managedInterface;
    private final T defaultImpl;
    /**
     * The TreeMap keeps levels sorted; registering the same level twice keeps only the last class
     * name.
     */
    private final TreeMap<Integer, String> implClassNames = new TreeMap<>();

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImpl) {
        this.managedInterface = managedInterface;
        this.defaultImpl = defaultImpl;
    }

    protected void addImplementationClass(int minSdk, String className) {
        implClassNames.put(minSdk, className);
    }

    public T build() {
        // Descending order, e.g. entries for 9 and 21 on SDK 19: 21 is skipped, and 9 is tried.
        for (Map.Entry<Integer, String> entry : implClassNames.descendingMap().entrySet()) {
            if (Build.VERSION.SDK_INT < entry.getKey()) {
                continue;
            }
            try {
                // asSubclass throws ClassCastException when the class does not implement
                // managedInterface, which the catch below handles.
                Class<? extends T> implClass = Class.forName(entry.getValue()).asSubclass(managedInterface);
                Logs.i(TAG, "SDK " + Build.VERSION.SDK_INT + " uses " + implClass.getName());
                return implClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Logs.w(TAG, "cannot use " + entry.getValue() + ": " + e);
            }
        }
        Logs.i(TAG, "SDK " + Build.VERSION.SDK_INT + " uses " + defaultImpl.getClass().getName());
        return defaultImpl;
    }
}
