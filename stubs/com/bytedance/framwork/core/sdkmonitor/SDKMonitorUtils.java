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

    /** Supplies the session id that each report carries. */
    public interface SessionIdGetter {
        String getSessionId();
    }

    private static final Map<String, List<String>> sAllowLists = new HashMap<>();

    public static synchronized void setCategoryAllowList(String aid, List<String> services) {
        sAllowLists.put(aid + "/category", new ArrayList<>(services));
    }

    public static synchronized void setExceptionAllowList(String aid, List<String> services) {
        sAllowLists.put(aid + "/exception", new ArrayList<>(services));
    }

    public static synchronized List<String> getAllowList(String aid, String kind) {
        return sAllowLists.get(aid + "/" + kind);
    }

    /** Init of an aid's monitor; reports carry the header and the session id of the getter. */
    public static synchronized void init(Context context, String aid, JSONObject header, SessionIdGetter sessionId) {
        a(aid).commonParams = new r() {
            @Override
            public String getSessionId() {
                return sessionId.getSessionId();
            }

            @Override
            public Map<String, String> getCommonParams() {
                Map<String, String> params = new HashMap<>();
                java.util.Iterator<String> keys = header.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, header.optString(key));
                }
                return params;
            }
        };
    }

    /** The monitor of an aid once init ran for it, else null. */
    public static synchronized g_2 getInstance(String aid) {
        g_2 monitor = sMonitors.get(aid);
        return monitor != null && monitor.commonParams != null ? monitor : null;
    }
}
