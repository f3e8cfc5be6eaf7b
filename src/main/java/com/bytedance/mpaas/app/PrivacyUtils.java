package com.bytedance.mpaas.app;

import android.content.Context;

/**
 * The privacy-agreement gate: whether the user has agreed (kept across starts) and whether the
 * Flutter container is ready to hear about it.
 */
public final class PrivacyUtils {
    private static final String PREFS = "mpaas_privacy";
    private static volatile boolean vesselReady;

    private PrivacyUtils() {
    }

    public static boolean isAgreed() {
        Context context = AppContextHolder.getContext();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agreed", false);
    }

    public static void setAgreed(boolean agreed) {
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("agreed", agreed).apply();
    }

    public static void setVesselReady(boolean ready) {
        vesselReady = ready;
    }

    public static boolean isVesselReady() {
        return vesselReady;
    }
}
