/*
 * Service contract for network monitoring: SLA reports, API-error reports and a per-log-type
 * switch query. MonitorService implements it, and IMonitorService__ServiceProxy supplies that
 * implementation.
 */
package com.bytedance.mpaas.monitor;

import com.bytedance.news.common.service.manager.IService;

import org.json.JSONObject;

public interface IMonitorService extends IService {
    void monitorSLA(long sLATypeOrUrlConfigId, long monitorType, String url, String host, String path, int httpCode, int score, JSONObject extraValues);
    void monitorApiError(long networkErrorCode, long apiServiceErrorCode, String url, String host, String path, int httpCode, int score, JSONObject extraValues);
    boolean getLogTypeSwitch(String logType);
}
