package com.bytedance.privtest.sensitive_api.telephonyInfo

/**
 * Runtime permissions that the telephony info tests need before they run.
 */
internal val permissionNeeded = arrayOf("android.permission.READ_PHONE_STATE",
    "android.permission.ACCESS_FINE_LOCATION")
