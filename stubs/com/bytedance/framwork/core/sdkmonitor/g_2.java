package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one SDK monitor instance (mangled name g_2): the monitor server is not rebuilt, so
 * events are logged and the last ones kept, each with its common parameters.
 */
public class g_2 {
    private static final int KEEP = 100;
    final String aid;
    r commonParams;
    private final List<JSONObject> events = new ArrayList<>();

    g_2(String aid) {
        this.aid = aid;
    }

    /** monitorEvent(service, category, metric, extra). */
    public synchronized void a(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", service);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra", extra);
            if (commonParams != null && commonParams.getCommonParams() != null) {
                event.put("common", new JSONObject(commonParams.getCommonParams()));
            }
        } catch (Exception ignored) {
            // JSONObject.put only fails on NaN numbers, which none of these are
        }
        Log.i("SDKMonitor", aid + " " + event);
        events.add(event);
        if (events.size() > KEEP) {
            events.remove(0);
        }
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }
    /** Reports a service's status with its extra data and durations. */
    public void monitorStatusAndDuration(String service, int status, JSONObject extraStatus, JSONObject duration) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", status);
        } catch (Exception ignored) {
            // put of an int does not fail
        }
        a(service, category, duration, extraStatus);
    }
}
