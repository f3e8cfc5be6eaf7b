package com.bytedance.crash.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.mpaas.app.AppContextHolder;

/**
 * Stand-in for the crash SDK's build-info helper: the release build id is the app's
 * "release_build" meta-data, or null when the app declares none.
 */
public class BuildInfoUtils {
    public static String getReleaseBuild() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("release_build");
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
