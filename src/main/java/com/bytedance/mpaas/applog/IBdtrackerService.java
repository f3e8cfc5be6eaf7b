/*
 * Contract for the event tracking service. It covers event reporting in two forms, activity resume
 * and pause notices, common parameters added to URLs and maps, device and session identifiers,
 * data listeners, and the user id. BaseActivity looks it up through ServiceManager and calls the
 * activity methods.
 */
package com.bytedance.mpaas.applog;

import com.bytedance.mpaas.applog.DataListener;

import androidx.annotation.NonNull;

import com.bytedance.news.common.service.manager.IService;

import java.util.Map;

import org.json.JSONObject;

public interface IBdtrackerService extends IService {

    void onEventV3(String event, JSONObject param);

    void onEvent(@NonNull String category,
                 @NonNull String tag,
                 String label,
                 long value,
                 long extValue,
                 JSONObject extJson);

    /**
     * The hashcode tells apart instances with the same activity name; BaseActivity passes its own
     * hashCode.
     */
    void onActivityResume(String activityName, int hashcode);

    void onActivityPaused();

    String addCommonParams(String url, boolean forceForeground);

    void putCommonParams(Map<String, String> params, boolean domainMatch);

    void putCommonParamsWithLevel(Map<String, String> params, boolean domainMatch, int level);

    String getClientUdid();

    String getDeviceId();

    String getInstallId();

    String getSessionId();

    void registerDataListener(DataListener listener);

    void unregisterDataListener(DataListener listener);

    void setUserId(long every);

    String getUserId();

    @Deprecated
    void setSessionKey(String key);

    @Deprecated
    String getSessionKey();
}
