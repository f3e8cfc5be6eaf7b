/*
 * Process-wide entry point whose singleton is obtained, where possible, from HeliosEnvImpl's
 * static get method by reflection; if that throws, a plain HeliosEnv is used instead. Callers
 * reach it through get() and then call init with a DataProxy that supplies settings, context and
 * identifiers. init runs initLocked under the instance lock and reports how long it took as a perf
 * event. In this class the registration, settings and host-service methods are empty, and the
 * getters return null or neutral defaults.
 */
package com.bytedance.helios.api;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.helios.api.config.AbstractSettings;
import com.bytedance.helios.api.config.RuleInfo;
import com.bytedance.helios.api.config.SceneRuleInfo;
import com.bytedance.helios.api.consumer.ApmEvent;
import com.bytedance.helios.api.consumer.EventHandler;
import com.bytedance.helios.api.consumer.PrivacyEvent;
import com.bytedance.helios.api.consumer.Reporter;
import com.bytedance.helios.api.host.IAppLog;
import com.bytedance.helios.api.host.IEngineManager;
import com.bytedance.helios.api.host.IEventMonitor;
import com.bytedance.helios.api.host.IExceptionMonitor;
import com.bytedance.helios.api.host.ILogger;
import com.bytedance.helios.api.host.IRuleEngine;
import com.bytedance.helios.api.host.IStore;
import com.bytedance.helios.api.network.NetworkEventHandler;
import com.bytedance.helios.api.rule.ParameterChecker;
import com.bytedance.helios.sdk.HeliosEnvImpl;

import java.util.List;
import java.util.Map;

public class HeliosEnv {
    /**
     * Type id passed to registerCallback and unregisterCallback.
     */
    public static final int CALLBACK_API_STATISTICS = 1;

    /**
     * Set lazily by get() and never reassigned once it holds a non-null instance.
     */
    private static HeliosEnv sInstance;

    /**
     * The outer null check skips locking once the singleton is set; the inner check stops a second
     * thread that waited on the lock from creating another instance.
     */
    public static HeliosEnv get() {
        if (sInstance == null) {
            synchronized (HeliosEnv.class) {
                if (sInstance == null) {
                    sInstance = getInstance();
                }
            }
        }

        return sInstance;
    }

    private static HeliosEnv getInstance() {
        try {
            // reading a static field makes sure the implementation class is loaded
            int loadMarker = HeliosEnvImpl.loadMarker;
            // The receiver argument is ignored because get is static. A missing method, an
            // invocation failure or a bad cast lands in the catch. If get returns null, null is
            // returned, and get() tries again on its next call.
            return (HeliosEnv) HeliosEnvImpl.class.getDeclaredMethod("get").invoke(HeliosEnvImpl.class);
        } catch (Exception e) {
            // ignore
        }
        // Fallback whose methods do nothing, so callers keep working when the reflective lookup
        // fails.
        return new HeliosEnv();
    }

    public void registerCallback(int type, @NonNull Callback callback) {
    }

    public void unregisterCallback(int type, @NonNull Callback callback) {
    }

    /**
     * The base class returns -1 here and an empty string for the version, meaning no data.
     */
    public Integer getSensitiveApiCount() {
        return -1;
    }

    public String getSensitiveApiVersion() {
        return "";
    }

    public Boolean isCoverAPI(int apiId) {
        return false;
    }

    public void ruleChangeNotify(RuleInfo ruleInfo) {

    }

    public void ruleChangeNotify(String api, boolean isGrant) {

    }


    /**
     * final, so subclasses change initLocked but not the timing or locking. The finally reports
     * the elapsed time even if initLocked throws; for example, start 1000 and end 1045 produce a
     * perf event "HeliosEnv.init" with 45.
     */
    public final void init(@NonNull DataProxy dataProxy, FinishInitCallback callback) {
        long start = System.currentTimeMillis();
        try {
            // Locks on this instance, so concurrent init calls run initLocked one at a time.
            synchronized (this) {
                initLocked(dataProxy, callback);
            }
        } finally {
            long end = System.currentTimeMillis();
            ApmEvent event = ApmEvent.createForPerf("HeliosEnv.init", end - start);
            Reporter.report(event);
        }
    }

    /**
     * init calls this while holding the lock; calling it directly skips both the lock and the perf
     * report.
     */
    public void initLocked(@NonNull DataProxy dataProxy, FinishInitCallback callback) {

    }

    /**
     * The base instance reports itself as disabled and not offline.
     */
    public boolean isEnabled() {
        return false;
    }

    public boolean isOffLineEnv() {
        return false;
    }

    public void registerEventHandler(@NonNull EventHandler eventHandler) {

    }

    public void unregisterEventHandler(@NonNull EventHandler eventHandler) {

    }


    public void setPrivacyEventQuickExecutor(ISkipFilter filter) {
    }

    public void switchEventHandler(NetworkEventHandler handler, Boolean enable) {

    }

    public void switchCustomParameterHandler(ParameterChecker checker, boolean enable) {

    }

    public void updateSettings() {

    }

    public void setLogger(ILogger log) {

    }

    @Nullable
    public ILogger getLogger() {
        return null;
    }

    public void setEventMonitor(IEventMonitor eventMonitor) {
    }

    @Nullable
    public IEventMonitor getEventMonitor() {
        return null;
    }

    public void setExceptionMonitor(IExceptionMonitor exceptionMonitor) {
    }

    @Nullable
    public IExceptionMonitor getExceptionMonitor() {
        return null;
    }

    public void setAppLog(IAppLog appLog) {
    }

    @Nullable
    public IAppLog getAppLog() {
        return null;
    }

    public void markCameraStatus(String scene, String camera, boolean isOn) {
    }

    public void markMicrophoneStatus(String scene, String camera, boolean isOn) {
    }

    public void recordRegionEvent(Map<String, Object> params) {

    }

    public void registerEngineManager(String name, IEngineManager... engineManagers) {
    }

    public void setRuleEngine(IRuleEngine ruleEngine) {
    }

    @Nullable
    public IRuleEngine getRuleEngine() {
        return null;
    }

    public void setStore(IStore store) {
    }

    @Nullable
    public IStore getStore() {
        return null;
    }

    public interface Callback {

        void onCallback(Map<String, Object> params);

    }

    /**
     * Host data read during init; the two default methods return null, so implementers may leave
     * them out.
     */
    public interface DataProxy {
        AbstractSettings getSettings();

        Application getContext();

        boolean isFirstStart();

        String getDeviceId();

        String getChannel();

        String getUserRegion();

        String getBizUserRegion();

        int getAppId();

        @Nullable
        default List<SceneRuleInfo> getDefaultRules() {
            return null;
        }

        @Nullable
        default String getInstallId() {
            return null;
        }
    }

    public interface FinishInitCallback {
        void onInitialized();
    }

    public interface ISkipFilter {
        boolean doEventSkip(PrivacyEvent event, boolean isQuickExecutor);
    }

}
