package com.bytedance.privtest.sensitive_api.bluetooth;

/**
 * Holds only the permission list that the Bluetooth code in this package checks.
 */
public final class BluetoothInfoKt {
  /**
   * Both the classic Bluetooth permission and the admin permission are listed.
   */
  static final String[] permissionNeeded = new String[]{"android.permission.BLUETOOTH",
      "android.permission.BLUETOOTH_ADMIN"};
}
