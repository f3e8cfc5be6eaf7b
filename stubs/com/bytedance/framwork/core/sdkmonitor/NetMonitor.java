package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK monitor's network reports (the monitor server is not rebuilt): SLA and API
 * error reports are kept in order, and the log-type switches come from setLogTypeSwitch (off until set).
 */
public final class NetMonitor {
    private static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private static final Map<String, Boolean> switches = new ConcurrentHashMap<>();

    private NetMonitor() {
    }

    public static void monitorSLA(long duration, long sendTime, String url, String ip, String traceCode,
                                  int status, JSONObject extra) {
        add("sla", duration, sendTime, url, ip, traceCode, status, extra);
    }

    public static void monitorApiError(long duration, long sendTime, String url, String ip, String traceCode,
                                       int status, JSONObject extra) {
        add("api_error", duration, sendTime, url, ip, traceCode, status, extra);
    }

    private static void add(String type, long a, long b, String url, String ip, String trace, int status,
                            JSONObject extra) {
        JSONObject report = new JSONObject();
        try {
            report.put("type", type).put("start", a).put("end", b).put("url", url).put("ip", ip)
                    .put("trace", trace).put("status", status).put("extra", extra);
        } catch (Exception ignored) {
            // put of plain values does not fail
        }
        reports.add(report);
    }

    public static List<JSONObject> getReports() {
        return new java.util.ArrayList<>(reports);
    }

    public static void setLogTypeSwitch(String logType, boolean on) {
        switches.put(logType, on);
    }

    public static boolean getLogTypeSwitch(String logType) {
        return Boolean.TRUE.equals(switches.get(logType));
    }
}
