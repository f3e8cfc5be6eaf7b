package com.bytedance.flutter.vessel.monitor;

import com.bytedance.apm.b_2;

import org.json.JSONObject;

/**
 * The container's monitor events, handed to the performance-monitor SDK.
 */
public final class VesselMonitor {
    private static final VesselMonitor INSTANCE = new VesselMonitor();

    public static VesselMonitor getInstance() {
        return INSTANCE;
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        b_2.a(serviceName, metric, category, extra);
    }
}
