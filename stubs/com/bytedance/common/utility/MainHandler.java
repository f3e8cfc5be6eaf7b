package com.bytedance.common.utility;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the vendor utility's shared main-thread Handler. */
public final class MainHandler {
    private MainHandler() {
    }

    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
