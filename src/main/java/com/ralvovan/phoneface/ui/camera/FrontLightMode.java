/*
 * Front light modes: ON, AUTO and OFF.
 */
package com.ralvovan.phoneface.ui.camera;

import android.content.SharedPreferences;

/**
 * 关于前灯模式
 *
 */
public enum FrontLightMode {

  /** 总是前灯打开 */
  ON,
  /** 总是前灯自动 */
  AUTO,
  /** 从不前灯打开 */
  OFF;

  private static FrontLightMode parse(String modeString) {
    // A null string (no saved preference) gives OFF. Any other text must exactly match ON, AUTO or
    // OFF, or valueOf throws IllegalArgumentException.
    return modeString == null ? OFF : valueOf(modeString);
  }

  public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
    // Reads "preferences_front_light_mode", with null as the default when the key is unset.
    return parse(sharedPrefs.getString("preferences_front_light_mode", null));
  }

}
