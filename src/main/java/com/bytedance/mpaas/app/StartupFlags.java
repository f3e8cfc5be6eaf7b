package com.bytedance.mpaas.app;

/**
 * The start gates: the app runs restricted until the privacy agreement is given, unless the
 * restriction is overridden (allowed).
 */
public final class StartupFlags {
    private static volatile boolean allowed;

    private StartupFlags() {
    }

    public static boolean isRestricted() {
        return !PrivacyUtils.isAgreed();
    }

    public static boolean isOverridden() {
        return allowed;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    public static void setAllowed(boolean allow) {
        allowed = allow;
    }
}
