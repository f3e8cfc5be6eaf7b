/*
 * Forwards network monitoring events to NetMonitor. The SLA and API-error methods drop the score
 * argument and catch any Throwable, logging it under the "ttnet" tag so a reporting failure never
 * reaches the caller. getLogTypeSwitch has no such guard.
 */
package com.bytedance.mpaas.commonmonitor;

import com.bytedance.mpaas.monitor.IMonitorService;

import com.bytedance.common.utility.Logger;

import com.bytedance.framwork.core.sdkmonitor.NetMonitor;

import org.json.JSONObject;

/**
 * Hook数据上报(使用ttnet数据监控上报)
 */
public final class MonitorService implements IMonitorService {
    @Override
    public void monitorSLA(long sLATypeOrUrlConfigId, long monitorType, String url, String host, String path, int httpCode, int score, JSONObject extraValues) {
        try {
            // The score parameter is accepted but not forwarded.
            NetMonitor.monitorSLA(sLATypeOrUrlConfigId,monitorType, url, host, path, httpCode, extraValues);
        } catch (Throwable e) {
            Logger.error("ttnet", "ttnet monitor", e);
        }
    }

    @Override
    public void monitorApiError(long networkErrorCode, long apiServiceErrorCode, String url, String host, String path, int httpCode, int score, JSONObject extraValues) {
        try {
            NetMonitor.monitorApiError(networkErrorCode, apiServiceErrorCode, url, host, path, httpCode, extraValues);
        } catch (Throwable e) {
            Logger.error("ttnet", "ttnet monitor", e);
        }
    }

    @Override public boolean getLogTypeSwitch(String logType) {
        // Not wrapped in a try block, so exceptions from NetMonitor propagate to the caller.
        return NetMonitor.getLogTypeSwitch(logType);
    }
}
