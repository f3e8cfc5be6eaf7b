/*
 * Holds a fixed list of three Android permission names for location and Wi-Fi state access.
 */
package com.bytedance.privtest.sensitive_api.networkInfo;

public final class NetworkInfoKt {
  private static final String[] permissionNeeded = new String[]{"android.permission.ACCESS_FINE_LOCATION",
      "android.permission.CHANGE_WIFI_STATE",
      "android.permission.ACCESS_WIFI_STATE"};
}
