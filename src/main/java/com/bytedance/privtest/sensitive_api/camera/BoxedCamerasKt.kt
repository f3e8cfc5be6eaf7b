package com.bytedance.privtest.sensitive_api.camera

/**
 * The camera code in this package needs only the camera permission.
 */
internal val permissionNeeded = arrayOf("android.permission.CAMERA")
