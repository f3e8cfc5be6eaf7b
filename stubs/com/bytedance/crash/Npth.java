package com.bytedance.crash;

import android.util.Log;

/** Stand-in for the crash SDK's entry (outside vendor SDK, not served). Members as the callers use them. */
public class Npth {
    public static void registerSdk(String aid, String version) {
        Log.i("Npth", "registerSdk " + aid + " " + version);
    }

    private static final java.util.Map<AttachUserData, CrashType> sAttachUserData = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps the provider; a crash report of that type would carry its data. */
    public static void addAttachUserData(AttachUserData userData, CrashType crashType) {
        sAttachUserData.put(userData, crashType);
    }
}
