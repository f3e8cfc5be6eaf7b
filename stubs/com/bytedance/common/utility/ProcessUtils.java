package com.bytedance.common.utility;

import android.app.Application;
import android.content.Context;

/** Stand-in for the vendor utility's process check: the main process bears the package name. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }
}
