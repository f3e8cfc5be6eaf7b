/*
 * Service contract for SDK event monitoring. init takes a context, app id, common parameters and
 * two allow lists; the second method reports status and duration events. SDKMonitorService
 * implements it.
 */
package com.bytedance.mpaas.monitor;

import android.content.Context;

import com.bytedance.news.common.service.manager.IService;

import java.util.List;

import org.json.JSONObject;

public interface ISDKMonitorService extends IService {
    void init(Context c, String aid, JSONObject commonParams, List<String> allowCustomEvents, List<String> allowList);

    void monitorStatusAndDuration(String sceneEvent, String type, int status, JSONObject category, JSONObject value);
}
