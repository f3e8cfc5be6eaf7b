/*
 * Entry point of the privacy toolkit, kept as a singleton with the context held statically.
 * Construction registers a SlardarReporter with ReportManager. active then adds an app lifecycle
 * observer, starts loading settings.json from assets into ToolKitEnv on a background thread, calls
 * ServiceActive.active and reports the elapsed time. Policy agreement, teenager mode and basic
 * mode go to the SceneContext, while initMonitor hands URL lists and the caller's JSON, tagged
 * with the SDK version, to SDKMonitorUtils and registers the SDK with Npth.
 */
package com.bytedance.privacy.toolkit.api;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bytedance.crash.Npth;
import com.bytedance.crash.j;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.bytedance.framwork.core.sdkmonitor.r;
import com.bytedance.privacy.toolkit.ToolKitEnv;
import com.bytedance.privacy.toolkit.reporter.ReportManager;
import com.bytedance.privacy.toolkit.reporter.SlardarReporter;
import com.bytedance.privacy.toolkit.scene.AppLifecycleObserver;
import com.bytedance.privacy.toolkit.scene.SceneContext;
import com.bytedance.privacy.toolkit.service.core.ServiceActive;
import com.bytedance.privacy.toolkit.strategy.SettingsModel;
import com.bytedance.privacy.toolkit.utils.GsonUtil;
import com.bytedance.privacy.toolkit.utils.LogPrint;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyControl implements IPrivacyControl {
    /**
     * Static so getContext works without the instance; it is set only by the constructor, which
     * getInstance runs once.
     */
    static Context mContext;
    SceneContext mSceneContext;
    protected static PrivacyControl mInstance = null;

    PrivacyControl(Context context) {
        mContext = context;
        mSceneContext = SceneContext.getInstance(context);
        initReporter();
    }

    public static Context getContext() {
        return mContext;
    }

    private void initReporter() {
        ReportManager.INSTANCE.addReporter(new SlardarReporter());
    }

    /**
     * Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and parses
     * it with GsonUtil into a SettingsModel.
     */
    final SettingsModel parseSettings(Context context) {
        try (InputStream inputStream = context.getAssets().open("settings.json")) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            SettingsModel model = GsonUtil.parse(new String(buffer, StandardCharsets.UTF_8), SettingsModel.class);
            LogPrint.d("model: " + model);
            return model;
        } catch (IOException e) {
            j.a(e, "parse_strategy_exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public synchronized static PrivacyControl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrivacyControl(context);
        }
        return mInstance;
    }

    /**
     * The measured time covers observer registration, starting the settings thread and
     * ServiceActive.active, not the settings parse, which finishes later on its own thread.
     */
    public synchronized boolean active() {
        long startTime = System.currentTimeMillis();
        // Each call to active adds another new observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(mContext.getApplicationContext()));
        initSetting();
        boolean active = ServiceActive.active();
        long endTime = System.currentTimeMillis();
        long times = endTime - startTime;
        ReportManager.INSTANCE.reportInit(times);
        return active;
    }

    @Override
    public synchronized void agreePrivacyPolicy(boolean agree) {
        // The setting is dropped when no SceneContext was obtained.
        if (mSceneContext != null) {
            mSceneContext.setAgreePolicy(agree);
        }
    }

    @Override
    public synchronized void useTeenagerMode(boolean open) {
        if (mSceneContext != null) {
            mSceneContext.setTeenagerMode(open);
        }
    }

    @Override
    public synchronized void useBasicMode(boolean basic) {
        if (mSceneContext != null) {
            mSceneContext.setBasicMode(basic);
        }
    }

    private static final String privacy_sdk_version = "0.0.5";

    /**
     * When object is null, no version is added and getCommonParams returns null.
     */
    public synchronized void initMonitor(final JSONObject object) {
        List<String> urlList = new ArrayList<>();
        List<String> urlListCustom = new ArrayList<>();

        urlList.add("https://mon.monitor.example/monitor/appmonitor/v3/settings");
        urlListCustom.add("https://mon.monitor.example/monitor/collect/");

        SDKMonitorUtils.a("YOUR_AID", urlList);
        SDKMonitorUtils.b("YOUR_AID", urlListCustom);
        if (object != null) {
            try {
                object.put("privacy_sdk_version", privacy_sdk_version);
            } catch (Exception e) {
                LogPrint.printStackTrace(e);
            }
        }
        SDKMonitorUtils.a(mContext.getApplicationContext(), "YOUR_AID", object,
                new r() {
                    @Override
                    public String getSessionId() {
                        return null;
                    }

                    @Override
                    public Map<String, String> getCommonParams() {
                        // optString yields an empty string for missing keys, so these headers are
                        // never null when object is present.
                        if (object != null) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("host_aid", object.optString("host_aid"));
                            headers.put("privacy_sdk_version", privacy_sdk_version);
                            headers.put("update_version_code", object.optString("update_version_code"));
                            return headers;
                        }
                        return null;
                    }
                });
        // Registers the SDK with Npth under the same id and version as the monitor.
        Npth.registerSdk("YOUR_AID", privacy_sdk_version);
    }
    
    /**
     * Parsing runs on a new thread, so ToolKitEnv settings stay unset until it finishes and
     * callers of getApiStrategy must not run before then.
     */
    public void initSetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ToolKitEnv.get().init(parseSettings(mContext));
            }
        }).start();
    }

    public synchronized void setOnlineStrategy(boolean open) {
        ToolKitEnv.get().setOnlineStrategy(open);
    }

}
