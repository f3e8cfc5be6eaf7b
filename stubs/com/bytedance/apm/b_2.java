package com.bytedance.apm;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the performance-monitor SDK's entry (mangled name kept). The monitor service is
 * not rebuilt: logs and events are written to the log.
 */
public final class b_2 {
    private static final String TAG = "ApmMonitor";

    private b_2() {
    }

    public static void a(String logType, JSONObject log) {
        Log.i(TAG, logType + " " + log);
    }

    public static void a(String serviceName, JSONObject metric, JSONObject category, JSONObject extra) {
        Log.i(TAG, serviceName + " metric=" + metric + " category=" + category + " extra=" + extra);
    }
}
