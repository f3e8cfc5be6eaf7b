package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class TTNetInit {
    private static volatile TTNetCallbacks.ParamsCallback<RequestStats> paramsCallback;
    private static volatile TTNetCallbacks.MonitorCallback<RequestStats> monitorCallback;
    private static volatile ITTNetDepend depend = new DefaultITTNetDepend();
    private static volatile String initErrorMessage;
    private static volatile boolean initialized;

    private TTNetInit() {
    }

    /**
     * Keeps the callbacks for every later request and finishes init on a background thread, after
     * the params callback's onTryInit (which may wait for the device id).
     */
    public static void tryInitTTNet(Context context, Application application,
                                    TTNetCallbacks.ParamsCallback<RequestStats> params,
                                    TTNetCallbacks.MonitorCallback<RequestStats> monitor,
                                    Object extra, boolean isMainProcess) {
        paramsCallback = params;
        monitorCallback = monitor;
        Thread thread = new Thread(() -> {
            try {
                if (params != null) {
                    params.onTryInit();
                }
                initialized = true;
            } catch (Throwable t) {
                initErrorMessage = String.valueOf(t);
            }
        }, "TTNetInit");
        thread.setDaemon(true);
        thread.start();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static TTNetCallbacks.ParamsCallback<RequestStats> getParamsCallback() {
        return paramsCallback;
    }

    public static TTNetCallbacks.MonitorCallback<RequestStats> getMonitorCallback() {
        return monitorCallback;
    }

    public static ITTNetDepend getTTNetDepend() {
        return depend;
    }

    public static void setTTNetDepend(ITTNetDepend ttNetDepend) {
        depend = ttNetDepend;
    }

    /** The error of the last init attempt, or null. */
    public static String getInitErrorMessage() {
        return initErrorMessage;
    }
}
