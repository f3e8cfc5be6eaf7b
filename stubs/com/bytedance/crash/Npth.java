package com.bytedance.crash;

import android.util.Log;

/** Stand-in for the crash SDK's entry (outside vendor SDK, not served). Members as the callers use them. */
public class Npth {
    private static volatile String sProcessName;
    private static volatile ICommonParams sCommonParams;
    private static volatile boolean sInited;
    private static final java.util.Map<ICrashCallback, CrashType> sCallbacks = new java.util.concurrent.ConcurrentHashMap<>();

    public static void setCurProcessName(String processName) {
        sProcessName = processName;
    }

    /**
     * Keeps the common params and, once per process, catches uncaught exceptions on every thread:
     * the crash callbacks run, then the previous handler.
     */
    public static synchronized void init(android.app.Application app, ICommonParams params,
                                         boolean javaCrash, boolean nativeCrash, boolean anr) {
        sCommonParams = params;
        if (sInited || !javaCrash) {
            return;
        }
        sInited = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            onCrash(CrashType.JAVA, Log.getStackTraceString(throwable), thread);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static ICommonParams getCommonParams() {
        return sCommonParams;
    }

    public static void registerCrashCallback(ICrashCallback callback, CrashType type) {
        sCallbacks.put(callback, type);
    }

    /** Tells the callbacks registered for this type (or ALL) about a crash. */
    public static void onCrash(CrashType type, String stack, Thread thread) {
        for (java.util.Map.Entry<ICrashCallback, CrashType> e : sCallbacks.entrySet()) {
            if (e.getValue() == CrashType.ALL || e.getValue() == type) {
                e.getKey().onCrash(type, stack, thread);
            }
        }
    }

    public static void registerSdk(String aid, String version) {
        Log.i("Npth", "registerSdk " + aid + " " + version);
    }

    private static final java.util.Map<AttachUserData, CrashType> sAttachUserData = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps the provider; a crash report of that type would carry its data. */
    public static void addAttachUserData(AttachUserData userData, CrashType crashType) {
        sAttachUserData.put(userData, crashType);
    }
}
