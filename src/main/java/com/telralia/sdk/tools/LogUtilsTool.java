/*
 * Writes debug logs under one fixed tag, prefixing a stage sub-tag and optionally the ad platform
 * and unit type. Every overload checks enable() first.
 */
package com.telralia.sdk.tools;

import android.util.Log;

import com.telralia.sdk.config.AdPlatform;
import com.telralia.sdk.config.UnitType;

public class LogUtilsTool {
    private static final String TAG = "TelraLiaSDK";
    /**
     * Public and mutable, so callers can silence all output by setting it false.
     */
    public static boolean debug = true;

  public static String SUB_TAG_AD_INIT = "AdInit";
  public static String SUB_TAG_AD_LOAD = "AdLoad";
  public static String SUB_TAG_AD_SHOW = "AdShow";

  public static String SUB_TAG_PAY = "Pay";

  public static String SUB_TAG_AD_ADAPTER = "AdAdapter";

  private static boolean enable() {
      // By default, the system reports only INFO and above as loggable. Output therefore usually
      // also needs the tag raised, for example with "setprop log.tag.TelraLiaSDK VERBOSE".
      return debug && Log.isLoggable(TAG, Log.VERBOSE);
    }

  public static void d(String subTag,AdPlatform platform, UnitType unitType, Object msg) {
    if (enable()) {
      // Platform P and unit type U with message "ok" give "AdLoad: P-U, ok".
      Log.d(TAG, String.format("%s: %s-%s, %s", subTag, platform.name(), unitType.name(), msg));
    }
  }

  public static void d(String subTag,AdPlatform platform, Object msg) {
    if (enable()) {
      Log.d(TAG, String.format("%s: %s, %s", subTag, platform.name(), msg));
    }
  }

  public static void d(String msg) {
    if (enable()) {
      Log.d(TAG, msg);
    }
  }

  public static void d(String subTag,String msg) {
    if (enable()) {
      Log.d(TAG, subTag + ": " + msg);
    }
  }
}
