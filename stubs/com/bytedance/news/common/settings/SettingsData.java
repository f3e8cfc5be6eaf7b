package com.bytedance.news.common.settings;

import org.json.JSONObject;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public final class SettingsData {
    private final JSONObject data;

    public SettingsData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject toJson() {
        return data;
    }

    public JSONObject getJson() {
        return data;
    }
}
