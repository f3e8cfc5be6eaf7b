package com.bytedance.crash;

/** Stand-in for the crash SDK's crash callback (outside vendor SDK, not served). */
public interface ICrashCallback {
    void onCrash(CrashType type, String stack, Thread thread);
}
