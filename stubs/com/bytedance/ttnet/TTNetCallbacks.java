package com.bytedance.ttnet;

import java.util.Map;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class TTNetCallbacks {
    private TTNetCallbacks() {
    }

    public interface ParamsCallback<T> {
        String addCommonParams(String url, boolean isApi);

        void onTryInit();

        void putCommonParams(Map<String, String> params, boolean isApi);

        String addRequestVertifyParams(String url, boolean isApi, Object... extra);

        Map<String, String> getCommonParamsByLevel(int level);

        void handleApiError(String url, Throwable exception, long requestStartTs, T requestStats);

        void handleApiOk(String url, long requestStartTs, T requestStats);
    }

    public interface MonitorCallback<T> {
        void monitorApiError(long reqStartTs, long reqEndTs, String url, String type, T requestStats,
                             Throwable exception);

        void monitorApiOk(long reqStartTs, long reqEndTs, String url, String type, T requestStats);
    }
}
