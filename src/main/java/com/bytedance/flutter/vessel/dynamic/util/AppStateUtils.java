/*
 * Reports whether the running app was built debuggable by testing FLAG_DEBUGGABLE in its
 * ApplicationInfo flags; any failure while reading them counts as not debuggable.
 */
package com.bytedance.flutter.vessel.dynamic.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

public class AppStateUtils {
    /**
     * 通过flags检测是不是 Debug 模式
     *
     * @param context Application Context
     * @return true: is Debug
     */
    public static boolean isApkInDebug(@NonNull Application context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // A nonzero result after masking means the flag bit is set.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
