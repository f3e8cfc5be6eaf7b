package com.bytedance.news.common.settings;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public interface SettingsListener {
    void onSettingsUpdate(SettingsData settingsData);
}
