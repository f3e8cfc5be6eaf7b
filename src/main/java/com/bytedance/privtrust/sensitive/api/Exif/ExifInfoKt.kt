package com.bytedance.privtrust.sensitive.api.Exif

internal val permissionNeeded = arrayOf(
    "android.permission.ACCESS_MEDIA_LOCATION",
    "android.permission.WRITE_EXTERNAL_STORAGE",
    "android.permission.READ_EXTERNAL_STORAGE"
)
