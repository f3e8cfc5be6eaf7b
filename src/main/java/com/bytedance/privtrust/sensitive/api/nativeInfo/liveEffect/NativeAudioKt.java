package com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect;

import android.Manifest;

/**
 * Permission String array for audio record
 */
public final class NativeAudioKt {
    /**
     * Only RECORD_AUDIO is requested. The array is package-private, so only this package can read
     * it.
     */
    final static String[] permissionNeeded = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
}
