package com.bytedance.sysoptimizer;

import android.content.Context;

/**
 * Stand-in for the system-crash optimizer that guards Bundle unparceling: it hands out the app
 * context whose class loader unparcels extras.
 */
public class BadParcelableCrashOptimizer {
    public static Context getContext() {
        return EnterTransitionCrashOptimizer.getContext();
    }
}
