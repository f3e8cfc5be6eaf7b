package com.bytedance.ruler.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ruler.Ruler;
import com.bytedance.ruler.debug.ui.mock.DebugDbSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mock values of rule parameters, kept as typed text. While the DB switch is on they are also
 * saved, and read back after a restart.
 */
public final class MockParamStore {
    private static final String PREFS = "ruler_debug_mock";
    private static final Map<String, String> VALUES = new LinkedHashMap<>();
    private static boolean loaded;

    private MockParamStore() {
    }

    private static SharedPreferences prefs() {
        Context context = Ruler.getContext();
        return context != null && DebugDbSettings.isEnabled() ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private static synchronized Map<String, String> values() {
        SharedPreferences prefs;
        if (!loaded && (prefs = prefs()) != null) {
            loaded = true;
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                VALUES.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return VALUES;
    }

    public static synchronized boolean contains(String key) {
        return values().containsKey(key);
    }

    /** The mock value: true/false as Boolean, numbers as Long or Double, else the text; null if none. */
    public static synchronized Object get(String key) {
        String text = values().get(key);
        if (text == null) {
            return null;
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return text;
            }
        }
    }

    public static Object getMockValue(String key) {
        return get(key);
    }

    /** Sets the mock value as text; null or empty text removes it. */
    public static synchronized void set(String key, String text) {
        SharedPreferences prefs = prefs();
        if (text == null || text.isEmpty()) {
            values().remove(key);
            if (prefs != null) prefs.edit().remove(key).apply();
        } else {
            values().put(key, text);
            if (prefs != null) prefs.edit().putString(key, text).apply();
        }
    }

    public static synchronized void clear() {
        VALUES.clear();
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().clear().apply();
    }
}
