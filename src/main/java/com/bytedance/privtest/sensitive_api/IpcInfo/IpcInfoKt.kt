package com.bytedance.privtest.sensitive_api.IpcInfo

import android.Manifest

internal val permissionNeeded = arrayOf(
    Manifest.permission.FOREGROUND_SERVICE,
    Manifest.permission.BROADCAST_STICKY,
    Manifest.permission.INTERACT_ACROSS_PROFILES
)
