package com.bytedance.privtest.sensitive_api.bluetooth

/**
 * Holds only the permission list that the Bluetooth code in this package checks.
 * Both the classic Bluetooth permission and the admin permission are listed.
 */
internal val permissionNeeded = arrayOf("android.permission.BLUETOOTH",
    "android.permission.BLUETOOTH_ADMIN")
