package com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect

import android.Manifest

/**
 * Permission String array for audio record: only RECORD_AUDIO is requested.
 */
internal val permissionNeeded = arrayOf(Manifest.permission.RECORD_AUDIO)
