package com.bytedance.flutter.vessel.utils;

/**
 * A CPU frequency boost around page creation needs a vendor boost service, which this app does not
 * have: tryBoost does nothing.
 */
public final class CpuBoostUtils {
    private CpuBoostUtils() {
    }

    public static void tryBoost() {
    }
}
