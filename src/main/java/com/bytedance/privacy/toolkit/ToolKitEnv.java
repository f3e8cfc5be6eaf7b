/*
 * Holds process-wide toolkit state in a singleton created lazily on first get: init stores the
 * parsed SettingsModel, getApiStrategy indexes its strategies by API id, and a separate flag
 * records whether the online strategy is on.
 */
package com.bytedance.privacy.toolkit;

import com.bytedance.privacy.toolkit.strategy.SettingsModel;
import com.bytedance.privacy.toolkit.strategy.Strategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolKitEnv {
    private static ToolKitEnv INSTANCE;
    /**
     * Volatile because PrivacyControl.initSetting writes these fields from a background thread
     * while other threads read them.
     */
    private volatile SettingsModel settings;
    private volatile boolean mOnlineStrategy = false;

    public static synchronized ToolKitEnv get() {
        if (INSTANCE == null)
            INSTANCE = new ToolKitEnv();
        return INSTANCE;
    }

    public Map<Integer,Strategy> getApiStrategy() {
        // Requires init to have stored settings first; the strategy map is rebuilt on each call.
        List<Strategy> list = settings.getStrategyList();
        Map<Integer,Strategy> map = new HashMap<>();
        for (Strategy strategy: list) {
            // If two strategies share an API id, the later one in the list replaces the earlier.
            map.put(strategy.getApiId(), strategy);
        }
        return map;
    }

    public boolean getOnlineStrategy () {
        return mOnlineStrategy;
    }

    public SettingsModel getSettings() {
        return settings;
    }

    public void init(SettingsModel settings) {
        this.settings = settings;
    }

    public void setOnlineStrategy (boolean onlineStrategy) {
        mOnlineStrategy = onlineStrategy;
    }
}
