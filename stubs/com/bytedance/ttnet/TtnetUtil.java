package com.bytedance.ttnet;

import android.util.Log;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class TtnetUtil {
    private TtnetUtil() {
    }

    public static String outputThrowableStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
