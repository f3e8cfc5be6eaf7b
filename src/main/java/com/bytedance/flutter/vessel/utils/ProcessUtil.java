package com.bytedance.flutter.vessel.utils;

import android.app.Application;
import android.content.Context;

/**
 * The name of this process.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        return name != null ? name : context.getPackageName();
    }
}
