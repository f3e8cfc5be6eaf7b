/*
 * Implements IDynamicReporter by passing each log or event call, with its arguments unchanged, to
 * the static methods of b_2.
 */
package com.bytedance.flutter.vessel.dynamic.reporter;

import com.bytedance.apm.b_2;

import org.json.JSONObject;

public class DefaultDynamicReporter implements IDynamicReporter {
    @Override
    public void monitorCommonLog(String serviceName, JSONObject log) {
        b_2.a(serviceName, log);
    }

    @Override
    public void monitorEvent(String serviceName, JSONObject metric, JSONObject category, JSONObject state) {
        b_2.a(serviceName, metric, category, state);
    }
}
