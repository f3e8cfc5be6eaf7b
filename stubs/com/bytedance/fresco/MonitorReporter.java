package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class MonitorReporter {
    private static final java.util.List<org.json.JSONObject> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps the report under its service name (the monitor server is not rebuilt). */
    public static void report(String service, org.json.JSONObject extras) {
        org.json.JSONObject item = new org.json.JSONObject();
        try {
            item.put("service", service);
            item.put("extras", extras);
        } catch (org.json.JSONException ignored) {
            // put of plain values does not fail
        }
        reports.add(item);
    }

    public static java.util.List<org.json.JSONObject> getReports() {
        return new java.util.ArrayList<>(reports);
    }
}
