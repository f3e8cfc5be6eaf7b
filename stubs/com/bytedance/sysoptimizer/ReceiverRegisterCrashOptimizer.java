package com.bytedance.sysoptimizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bytedance.mpaas.app.AppContextHolder;

/**
 * Stand-in for the vendor's receiver-registration crash fix: when a plain registerReceiver call
 * throws (Android 14 refuses one without an export flag), the app registers through here, on the
 * application context, with the flag set.
 */
public class ReceiverRegisterCrashOptimizer {
    public static boolean fixedOpen() {
        return AppContextHolder.getContext() != null;
    }

    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = AppContextHolder.getContext();
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
