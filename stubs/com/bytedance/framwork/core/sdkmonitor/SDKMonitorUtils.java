package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK monitor's static entry (outside vendor SDK): one monitor instance per aid,
 * with its config and report urls and its init data. Nothing is sent.
 */
public class SDKMonitorUtils {
    private static final Map<String, g_2> sMonitors = new HashMap<>();
    private static final Map<String, List<String>> sUrls = new HashMap<>();

    /** Sets the config urls of an aid. */
    public static synchronized void a(String aid, List<String> configUrls) {
        sUrls.put(aid + "/config", new ArrayList<>(configUrls));
    }

    /** Sets the report urls of an aid. */
    public static synchronized void b(String aid, List<String> reportUrls) {
        sUrls.put(aid + "/report", new ArrayList<>(reportUrls));
    }

    /** Init of an aid's monitor with its header data and common-params callback. */
    public static synchronized void a(Context context, String aid, JSONObject header, r commonParams) {
        a(aid).commonParams = commonParams;
    }

    /** The monitor instance of an aid. */
    public static synchronized g_2 a(String aid) {
        g_2 monitor = sMonitors.get(aid);
        if (monitor == null) {
            monitor = new g_2(aid);
            sMonitors.put(aid, monitor);
        }
        return monitor;
    }

}
