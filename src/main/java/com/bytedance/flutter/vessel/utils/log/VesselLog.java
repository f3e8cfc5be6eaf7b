package com.bytedance.flutter.vessel.utils.log;

import android.util.Log;

/**
 * The container's log, tagged "Vessel-" + tag.
 */
public final class VesselLog {
    private VesselLog() {
    }

    public static void i(String tag, String msg) {
        Log.i("Vessel-" + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e("Vessel-" + tag, msg);
    }
}
