package com.bytedance.flutter.vessel.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers.
 */
public final class ThreadUtil {
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    /** Runs on the main thread, after the current message when called from it. */
    public static void asyncMain(Runnable runnable) {
        sHandler.post(runnable);
    }
}
