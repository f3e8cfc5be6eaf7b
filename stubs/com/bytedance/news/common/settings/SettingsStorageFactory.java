package com.bytedance.news.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public class SettingsStorageFactory {
    private static final String FILE = "app_settings";
    private static final String KEY = "settings";

    public void save(Context context, JSONObject settings) {
        prefs(context).edit().putString(KEY, settings.toString()).apply();
    }

    public JSONObject load(Context context) {
        String stored = prefs(context).getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
