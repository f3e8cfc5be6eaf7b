package com.bytedance.helios.sdk

import android.app.Application
import android.os.Build
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.api.config.SceneRuleInfo
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IAppLog
import com.bytedance.helios.api.host.IEngineManager
import com.bytedance.helios.api.host.IEventMonitor
import com.bytedance.helios.api.host.IExceptionMonitor
import com.bytedance.helios.api.host.ILogger
import com.bytedance.helios.api.host.IRuleEngine
import com.bytedance.helios.api.host.IStore
import com.bytedance.helios.api.network.NetworkEventHandler
import com.bytedance.helios.api.rule.ParameterChecker
import com.bytedance.helios.sdk.engine.LegacyEngineManager
import com.bytedance.helios.sdk.engine.RuleEngineManager
import com.bytedance.helios.sdk.region.RegionManager
import com.bytedance.helios.sdk.rule.DefaultRules
import com.bytedance.helios.sdk.rule.RuleChangeSubject
import com.bytedance.helios.sdk.rule.impl.RulesManager
import com.bytedance.helios.sdk.sampler.SampleRateManager
import com.bytedance.helios.statichook.api.HeliosApiHook
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The body of every HeliosEnv call: holds the host's DataProxy and settings, the rule engines,
 * event handlers, parameter checkers and skip filter, the default scene rules, and forwards rule
 * switches, anchors and region events to their managers.
 */
class HeliosEnvImpl private constructor() : HeliosEnv() {

    companion object {
        private const val TAG = "Helios-Env"

        /** Read by HeliosEnv to load this class before reflecting get(). */
        @JvmField
        val loadMarker: Int = 1

        private val instance: HeliosEnvImpl by lazy { HeliosEnvImpl() }

        @JvmStatic
        fun get(): HeliosEnvImpl = instance

        private val DEFAULT_SETTINGS: SettingsModel = object : AbstractSettingsModel() {}
    }

    @Volatile
    private var dataProxy: DataProxy? = null

    @Volatile
    private var initialized = false

    @Volatile
    var settings: SettingsModel = DEFAULT_SETTINGS
        private set

    /** Built-in scene rules by name ("app_agreement_scene", ...). */
    @Volatile
    var defaultRuleInfo: Map<String, SceneRuleInfo> = emptyMap()
        private set

    @Volatile
    var skipFilter: ISkipFilter? = null
        private set

    @Volatile
    private var hostLogger: ILogger? = null
    @Volatile
    private var hostEventMonitor: IEventMonitor? = null
    @Volatile
    private var hostExceptionMonitor: IExceptionMonitor? = null
    @Volatile
    private var hostAppLog: IAppLog? = null
    @Volatile
    private var hostRuleEngine: IRuleEngine? = null
    @Volatile
    private var hostStore: IStore? = null

    val parameterCheckers: MutableList<ParameterChecker> = CopyOnWriteArrayList()
    private val eventHandlerList: MutableList<EventHandler> = CopyOnWriteArrayList()
    private val callbacks = ConcurrentHashMap<Int, MutableList<Callback>>()
    private val openAnchors = ConcurrentHashMap<String, Long>()

    val context: Application? get() = dataProxy?.context
    val channel: String? get() = dataProxy?.channel
    val deviceId: String? get() = dataProxy?.deviceId
    val isFirstStart: Boolean get() = dataProxy?.isFirstStart ?: false
    val appId: Int get() = dataProxy?.appId ?: 0

    /** The business region when the settings prefer it and the host has one, else the user's. */
    val userRegion: String?
        get() {
            val proxy = dataProxy ?: return null
            val biz = proxy.bizUserRegion
            return if (settings.useBizUserRegionSwitch && !biz.isNullOrEmpty()) biz else proxy.userRegion
        }

    val appVersionCode: Int by lazy {
        val app = context ?: return@lazy 0
        try {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        } catch (e: Exception) {
            0
        }
    }

    override fun initLocked(dataProxy: DataProxy, callback: FinishInitCallback?) {
        this.dataProxy = dataProxy
        registerEngineManager(LegacyEngineManager.type(), LegacyEngineManager)
        val sceneRules = dataProxy.defaultRules ?: DefaultRules.INSTANCE.getDEFAULT_SCENE_RULE()
        sceneRules.forEach { RulesManager.register(it) }
        defaultRuleInfo = sceneRules.associateBy { it.name }
        if (HeliosApiHook.getActionInvokers().none { it is SensitiveActionInvoker }) {
            HeliosApiHook.registerActionInvoker(SensitiveActionInvoker())
        }
        initialized = true
        updateSettings()
        Logger.i(TAG, "init done enabled=${isEnabled()} settings=$settings")
        callback?.onInitialized()
    }

    override fun setLogger(log: ILogger?) { hostLogger = log }
    override fun getLogger(): ILogger? = hostLogger
    override fun setEventMonitor(eventMonitor: IEventMonitor?) { hostEventMonitor = eventMonitor }
    override fun getEventMonitor(): IEventMonitor? = hostEventMonitor
    override fun setExceptionMonitor(exceptionMonitor: IExceptionMonitor?) { hostExceptionMonitor = exceptionMonitor }
    override fun getExceptionMonitor(): IExceptionMonitor? = hostExceptionMonitor
    override fun setAppLog(appLog: IAppLog?) { hostAppLog = appLog }
    override fun getAppLog(): IAppLog? = hostAppLog
    override fun setRuleEngine(ruleEngine: IRuleEngine?) { hostRuleEngine = ruleEngine }
    override fun getRuleEngine(): IRuleEngine? = hostRuleEngine
    override fun setStore(store: IStore?) { hostStore = store }
    override fun getStore(): IStore? = hostStore

    override fun isEnabled(): Boolean = initialized && settings.enabled

    override fun isOffLineEnv(): Boolean = settings.testEnvChannels.contains(channel)

    override fun updateSettings() {
        val proxy = dataProxy ?: return
        settings = try {
            proxy.settings?.getModel() ?: DEFAULT_SETTINGS
        } catch (e: Exception) {
            Logger.e(TAG, "read settings failed", e)
            settings
        }
        SampleRateManager.updateConfig(settings.sampleRateConfig)
        RuleEngineManager.onNewSettings(settings)
    }

    override fun registerCallback(type: Int, callback: Callback) {
        callbacks.getOrPut(type) { CopyOnWriteArrayList() }.add(callback)
    }

    override fun unregisterCallback(type: Int, callback: Callback) {
        callbacks[type]?.remove(callback)
    }

    /** Calls the callbacks registered for the type. */
    fun notifyCallbacks(type: Int, params: Map<String, Any>) {
        callbacks[type]?.forEach { it.onCallback(params) }
    }

    override fun registerEventHandler(eventHandler: EventHandler) {
        if (!eventHandlerList.contains(eventHandler)) eventHandlerList.add(eventHandler)
    }

    override fun unregisterEventHandler(eventHandler: EventHandler) {
        eventHandlerList.remove(eventHandler)
    }

    /** The event handlers, in order of their stage. */
    fun eventHandlers(): List<EventHandler> = eventHandlerList.sortedBy { it.stage() }

    override fun setPrivacyEventQuickExecutor(filter: ISkipFilter?) {
        skipFilter = filter
    }

    override fun switchEventHandler(handler: NetworkEventHandler, enable: Boolean?) {
        if (enable == true) registerEventHandler(handler) else unregisterEventHandler(handler)
    }

    override fun switchCustomParameterHandler(checker: ParameterChecker, enable: Boolean) {
        if (enable) {
            if (!parameterCheckers.contains(checker)) parameterCheckers.add(checker)
        } else {
            parameterCheckers.remove(checker)
        }
    }

    override fun registerEngineManager(name: String, vararg engineManagers: IEngineManager) {
        RuleEngineManager.register(name, *engineManagers)
        if (initialized) engineManagers.forEach { it.onNewSettings(settings) }
    }

    override fun ruleChangeNotify(ruleInfo: RuleInfo) {
        RuleChangeSubject.notify(ruleInfo)
    }

    override fun ruleChangeNotify(api: String, isGrant: Boolean) {
        RuleChangeSubject.notify(api, isGrant)
    }

    override fun recordRegionEvent(params: Map<String, Any?>) {
        val event = HashMap<String, Any>()
        params.forEach { (k, v) -> if (v != null) event[k] = v }
        RegionManager.addRegionEvent(event)
    }

    override fun markCameraStatus(scene: String, camera: String, isOn: Boolean) {
        markAnchor(if (isOn) 500001 else 500002, if (isOn) "markCameraStart" else "markCameraStop", "camera", scene, camera, isOn)
    }

    override fun markMicrophoneStatus(scene: String, camera: String, isOn: Boolean) {
        markAnchor(if (isOn) 500003 else 500004, if (isOn) "markMicrophoneStart" else "markMicrophoneStop", "microphone", scene, camera, isOn)
    }

    /**
     * A custom anchor: the host says it starts or stops using a device in a scene. The event
     * carries the scene and description; a start while one is open, or a stop with none open, is
     * marked "pair_not_close"; a stop carries how long the device was used.
     */
    private fun markAnchor(id: Int, method: String, device: String, scene: String, desc: String, isOn: Boolean) {
        val key = "$device:$scene"
        val now = System.currentTimeMillis()
        val event = PrivacyEvent(
            eventId = id, className = HeliosEnv::class.java.name, memberName = method,
            resourceId = device, startedTime = now, eventCallThrowable = Throwable("CustomAnchor $method")
        )
        event.startedExtraInfo["scene"] = scene
        event.startedExtraInfo["desc"] = desc
        event.warningTypes.add("CustomAnchor")
        if (isOn) {
            if (openAnchors.put(key, now) != null) event.warningTypes.add("pair_not_close")
        } else {
            val start = openAnchors.remove(key)
            if (start == null) event.warningTypes.add("pair_not_close") else event.startedExtraInfo["duration"] = now - start
        }
        Logger.i(TAG, "anchor $method scene=$scene warnings=${event.warningTypes}")
        DetectionManager.getActionDetector(id).invokeAction(event, Throwable("CustomAnchor"))
        EventProcessEntrance.handleEvent(event)
    }
}
