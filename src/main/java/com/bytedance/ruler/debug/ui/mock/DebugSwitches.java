package com.bytedance.ruler.debug.ui.mock;

import android.content.Context;

import com.bytedance.ruler.Ruler;

/** The debug switches, kept in the app's preferences once the engine has a context. */
final class DebugSwitches {
    private static final String PREFS = "ruler_debug_settings";

    private DebugSwitches() {
    }

    static boolean get(String key) {
        Context context = Ruler.getContext();
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    static void set(String key, boolean value) {
        Context context = Ruler.getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        }
    }
}
