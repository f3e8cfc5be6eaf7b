package com.bytedance.flutter.vessel.dynamic.reporter;

import org.json.JSONObject;

/**
 * Where the dynamic pipeline's monitor logs and events go.
 */
public interface IDynamicReporter {
    void monitorCommonLog(String logType, JSONObject logExtr);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject logExtr);
}
