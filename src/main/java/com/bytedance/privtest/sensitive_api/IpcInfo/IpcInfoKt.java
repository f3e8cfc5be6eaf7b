package com.bytedance.privtest.sensitive_api.IpcInfo;

import android.Manifest;
import android.os.Build;

import androidx.annotation.RequiresApi;

public final class IpcInfoKt {
    @RequiresApi(Build.VERSION_CODES.R)
    final static String[] permissionNeeded = {
            Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.INTERACT_ACROSS_PROFILES
    };
}
