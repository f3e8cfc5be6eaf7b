package com.bytedance.common.utility;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the vendor build-config reader: the values the build writes into the package
 * (appId, channel, lastCommitId, UPDATE_VERSION_CODE) are read from assets/app_config.properties.
 */
public final class AppConfigReader {
    public static final AppConfigReader INSTANCE = new AppConfigReader();
    private volatile Properties properties;

    private AppConfigReader() {
    }

    public void load(Context context) {
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open("app_config.properties")) {
            loaded.load(in);
        } catch (Exception e) {
            android.util.Log.w("AppConfigReader", "no app_config.properties", e);
        }
        properties = loaded;
    }

    public String getValue(String key) {
        Properties p = properties;
        return p == null ? null : p.getProperty(key);
    }

    public String getValue(String key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }
}
