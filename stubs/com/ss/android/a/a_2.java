package com.ss.android.a;

import android.util.Log;

/**
 * Stand-in for the log SDK facade (mangled name a_2): b = debug, c = info, d = warn, e = error,
 * written to android.util.Log.
 */
public class a_2 {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
