/*
 * Sets up the clipboard suite lazily, once per instance: makeSureSuiteInit installs a startup-flag
 * enable condition, registers a toggle check and a default-config provider, then initializes the
 * suite with the application. The toggle reads the enable_timon_clipboard int from the app
 * settings JSON and reports false when there are no settings. getInstance is a double-checked
 * singleton, and the volatile field makes the created instance visible to other threads.
 */
package com.bd.mpaas.timon;

import com.bytedance.mpaas.app.AppContextHolder;

import android.util.Log;

import com.bytedance.mpaas.app.StartupFlags;

import com.bytedance.timon.clipboard.suite.ITMClipboardSuiteInitService;
import com.bytedance.timon.clipboard.suite.TimonClipboardSuite;
import com.google.gson.JsonObject;
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl;

import com.bytedance.news.common.settings.SettingsManager;

import com.bytedance.news.common.settings.SettingsData;

import com.bytedance.timonsdk.TimonSettings;

import org.json.JSONObject;

@ServiceImpl
public class ClipboardSuiteInitServiceImpl implements ITMClipboardSuiteInitService {
    public static volatile ClipboardSuiteInitServiceImpl instance;
    public String taskTag = "TMClipboardSuiteTask";
    public boolean suiteInitialized = false;

    public static ClipboardSuiteInitServiceImpl getInstance() {
        if (instance == null) {
            synchronized (ClipboardSuiteInitServiceImpl.class) {
                if (instance == null) {
                    instance = new ClipboardSuiteInitServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override // com.bytedance.timon.clipboard.suite.ITMClipboardSuiteInitService
    public synchronized boolean makeSureSuiteInit() {
        // The method is synchronized on the instance, so concurrent callers wait for one setup and
        // then see the flag as true.
        if (this.suiteInitialized) {
            return true;
        }
        Log.d(this.taskTag, "makeSureSuiteInit");
        // Enabled when startup is not restricted, or when it is restricted but explicitly allowed.
        TimonSettings.Companion.setEnableCondition(() -> !StartupFlags.isRestricted() || StartupFlags.isAllowed());
        TimonClipboardSuite timonClipboardSuite = TimonClipboardSuite.INSTANCE;
        timonClipboardSuite.registerClipboardToggleReferee(() -> isClipboardEnabled());
        timonClipboardSuite.registerDefaultConfigProvider(() -> buildDefaultConfig());
        timonClipboardSuite.init(AppContextHolder.application);
        // Set only after setup completes, so a step that throws leaves it false and a later call
        // retries.
        this.suiteInitialized = true;
        return this.suiteInitialized;
    }

    public final JsonObject buildDefaultConfig() {
        JsonObject config = new JsonObject();
        JsonObject clipboardConfig = new JsonObject();
        // The result is {"unit_disable":0,"bpea-assistant_clipboard_android":{"unit_disable":0}}.
        clipboardConfig.addProperty("unit_disable", 0);
        config.addProperty("unit_disable", 0);
        config.add("bpea-assistant_clipboard_android", clipboardConfig);
        return config;
    }

    public final boolean isClipboardEnabled() {
        JSONObject settingsJson = getSettingsJson();
        if (settingsJson == null) {
            return false;
        }
        // optInt returns 0 for a missing or non-numeric key, so an absent setting means disabled,
        // and any nonzero value such as 1 enables.
        return settingsJson.optInt("enable_timon_clipboard") != 0;
    }

    public final JSONObject getSettingsJson() {
        SettingsData settings = SettingsManager.getSettings(AppContextHolder.application);
        if (settings == null) {
            return null;
        }
        return settings.getJson();
    }
}
