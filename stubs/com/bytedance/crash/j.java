package com.bytedance.crash;

import android.util.Log;

/** Stand-in for the crash SDK's "report a caught throwable" call (mangled name j.a): logs it with its tag. */
public class j {
    public static void a(Throwable throwable, String tag) {
        Log.w("Npth", "ensure " + tag, throwable);
    }
}
