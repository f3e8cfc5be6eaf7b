package com.bytedance.privtest.sensitive_api.microphone

/**
 * The microphone code needs audio capture and external storage write.
 */
internal val permissionNeeded = arrayOf("android.permission.RECORD_AUDIO",
    "android.permission.WRITE_EXTERNAL_STORAGE")
