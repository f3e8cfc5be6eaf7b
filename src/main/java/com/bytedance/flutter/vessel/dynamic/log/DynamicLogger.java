package com.bytedance.flutter.vessel.dynamic.log;

import android.util.Log;

import com.bytedance.flutter.vessel.dynamic.BaseDynamicAdapter;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;

/**
 * The dynamic pipeline's log: to the adapter's external logger when one is set, else to Log.
 */
public final class DynamicLogger {
    private DynamicLogger() {
    }

    private static IDynamicLogger external() {
        BaseDynamicAdapter adapter = VesselDynamic.getAdapter();
        return adapter == null ? null : adapter.getExternalLogger();
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        IDynamicLogger logger = external();
        if (logger != null) {
            logger.d(tag, msg, tr);
        } else {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        IDynamicLogger logger = external();
        if (logger != null) {
            logger.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
