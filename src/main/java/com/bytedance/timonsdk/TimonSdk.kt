package com.bytedance.timonsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.bytedance.timon.clipboard.suite.ITMClipboardSuiteInitService
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.TimonBackgroundReferee
import com.bytedance.timonbase.ITMLifecycleService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInitialExtra
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.scene.PageDataManager
import com.bytedance.timonbase.scene.ScenesDetector
import com.bytedance.timonbase.scene.silenceimpl.DecorViewInfiltrator
import com.bytedance.timonbase.service.TimonServiceLocator
import com.bytedance.timonbase.utils.EnumUtils
import com.bytedance.timonbase.utils.TMThreadUtils
import com.bytedance.news.common.settings.SettingsListener
import com.bytedance.news.common.settings.SettingsManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bytedance.timon.foundation.interfaces.StatusChangeListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Entry of the Timon SDK. The host registers its settings fetchers and providers, then calls
 * [init], which serves the fetchers (a key without one: the host settings' object of that name)
 * through TMConfigService and starts every enabled ITMLifecycleService found through @ServiceImpl,
 * in priority order; a settings update of the host reaches their onConfigUpdate.
 */
object TimonSdk {
    private const val TAG = "TimonSdk"

    private val settingFetchers = ConcurrentHashMap<String, () -> JsonObject?>()

    private var enabledProvider: () -> Boolean = { true }
    private var resourceListProvider: () -> Boolean = { false }
    private var fileListProvider: () -> Boolean = { false }

    /** The services started by [init], in start order. */
    val services: MutableList<ITMLifecycleService> = CopyOnWriteArrayList()

    fun setEnabledProvider(provider: () -> Boolean) {
        enabledProvider = provider
    }

    fun setResourceListProvider(provider: () -> Boolean) {
        resourceListProvider = provider
    }

    fun setFileListProvider(provider: () -> Boolean) {
        fileListProvider = provider
    }

    fun registerSubSettingFetcher(key: String, fetcher: () -> JsonObject?) {
        settingFetchers[key] = fetcher
    }

    fun setDebugMode(debug: Boolean) {
        TMEnv.DEBUG = debug
        TimonFoundation.logger.setDebugMode(debug)
        TimonFoundation.exceptionMonitor.setDebugMode(debug)
    }

    @Synchronized
    fun init(channelId: String, aid: Int, deviceIdGetter: () -> String?, context: Context, extra: TMInitialExtra?) {
        if (TMEnv.initialed || !enabledProvider()) return
        val app = context.applicationContext as? Application ?: context as Application
        TMEnv.application = app
        TMEnv.enableDelayInit = extra?.enableDelayInit ?: false
        // A key without its own fetcher is served from the host settings' JSON object of that name.
        TMConfigService.configFetcher = { key ->
            val fetcher = settingFetchers[key]
            if (fetcher != null) fetcher() else SettingsManager.getSettings(app)?.data?.optJSONObject(key)
                ?.let { JsonParser.parseString(it.toString()).asJsonObject }
        }

        app.registerActivityLifecycleCallbacks(PageDataManager.get())
        if (ScenesDetector.appBackgroundReferee == null) {
            ScenesDetector.appBackgroundReferee = ActivityBackgroundReferee().also {
                app.registerActivityLifecycleCallbacks(it)
            }
        }
        TMThreadUtils.main { DecorViewInfiltrator.install() }

        val enabled = TimonServiceLocator.get().getServices(ITMLifecycleService::class.java)
            .filter { runCatching { it.enable() }.getOrDefault(false) }
            .sortedBy { it.priority().ordinal }
        enabled.forEach { service ->
            val start = {
                runCatching {
                    if (TMEnv.enableDelayInit) {
                        service.delayAsyncInit()
                    } else {
                        service.init(aid, channelId, deviceIdGetter, app, extra)
                    }
                }.onFailure { TMLogger.e(TAG, "init ${service.configKey()} failed", it) }
            }
            if (service.type() == EnumUtils.WorkType.BACKGROUND) TMThreadUtils.async { start() } else start()
            services.add(service)
        }
        // Each settings update of the host's settings SDK reaches the started services.
        SettingsManager.registerListener(SettingsListener { onConfigUpdate() }, false)
        TimonServiceLocator.get().getService(ITMClipboardSuiteInitService::class.java)
            ?.let {
                runCatching { it.makeSureSuiteInit() }
                    .onFailure { e -> TMLogger.e(TAG, "clipboard suite init failed", e) }
            }
        TMEnv.initialed = true
    }

    /** The settings changed: each started service rereads its config. */
    fun onConfigUpdate() {
        services.forEach { service ->
            runCatching { service.onConfigUpdate() }
                .onFailure { TMLogger.e(TAG, "config update of ${service.configKey()} failed", it) }
        }
    }

    /** Counts the started activities: none started means the app is in background. */
    private class ActivityBackgroundReferee : TimonBackgroundReferee, Application.ActivityLifecycleCallbacks {
        private var started = 0
        @Volatile
        private var background = true
        @Volatile
        private var backgroundSince = System.currentTimeMillis()
        private val listeners = CopyOnWriteArrayList<StatusChangeListener>()

        override fun addStatusChangeListener(listener: StatusChangeListener) {
            listeners.add(listener)
        }

        override fun removeStatusChangeListener(listener: StatusChangeListener) {
            listeners.remove(listener)
        }

        override fun enterBackgroundTimeStamp(): Long = backgroundSince

        override fun isAppBackground(): Boolean = background

        private fun update(nowBackground: Boolean) {
            if (nowBackground == background) return
            background = nowBackground
            if (nowBackground) backgroundSince = System.currentTimeMillis()
            listeners.forEach { it.onChange(nowBackground) }
        }

        override fun onActivityStarted(activity: Activity) {
            started++
            update(false)
        }

        override fun onActivityStopped(activity: Activity) {
            if (started > 0) started--
            if (started == 0) update(true)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
