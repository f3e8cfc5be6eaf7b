/*
 * Connects the Helios privacy-monitoring SDK to Timon's own services when the monitor module
 * starts. init first plugs Timon implementations into HeliosEnv: the rule engine, logger, event
 * and exception monitors, app log, key-value store, a fine-grained parameter checker and a quick
 * skip filter. It then registers the hook action invokers, starts Helios with a data proxy and,
 * when TMEnv.enablePipeline is set, builds the sensitive-API pipeline tree. Most host adapters
 * just forward each call to TimonFoundation, TMDataCollector or the ruler service. Helios's init
 * callback adds the API statistics handler, and onConfigUpdate pushes refreshed settings into
 * Helios.
 */
package com.bytedance.timon_monitor_impl

import android.app.Application
import android.content.Context
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.AbstractSettings
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IAppLog
import com.bytedance.helios.api.host.IEventMonitor
import com.bytedance.helios.api.host.IExceptionMonitor
import com.bytedance.helios.api.host.ILogger
import com.bytedance.helios.api.host.IRuleEngine
import com.bytedance.helios.api.host.IStore
import com.bytedance.helios.api.host.IStoreRepo
import com.bytedance.helios.api.host.UploadCallback
import com.bytedance.helios.api.rule.ParameterChecker
import com.bytedance.helios.pipeline.NpthReportSystem
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.pipeline.EventFieldSystem
import com.bytedance.helios.sdk.pipeline.FastPassSystem
import com.bytedance.helios.sdk.pipeline.FrequencySystem
import com.bytedance.helios.sdk.pipeline.GuardRuleEngineSystem
import com.bytedance.helios.sdk.pipeline.JsbEventFetcherSystem
import com.bytedance.helios.sdk.pipeline.MakePrivacyEventSystem
import com.bytedance.helios.sdk.pipeline.PermissionCheckerSystem
import com.bytedance.helios.sdk.pipeline.RuleEngineSystem
import com.bytedance.helios.sdk.pipeline.SamplerSystem
import com.bytedance.helios.sdk.pipeline.SkipFilterSystem
import com.bytedance.helios.sdk.pipeline.TraceAssignerSystem
import com.bytedance.helios.sdk.utils.EventPermissionUtils
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon.pipeline.only
import com.bytedance.timon.ruler.adapter.impl.IRulerBusinessService
import com.bytedance.timon_monitor_api.IMonitorBusinessService
import com.bytedance.timon_monitor_impl.basicpipline.TimonBasicPipelineActionInvoker
import com.bytedance.timon_monitor_impl.call.stastics.ApiStatisticsEventHandler
import com.bytedance.timon_monitor_impl.fine.ApiFineController
import com.bytedance.timon_monitor_impl.fuse.GetPackageInfoFuseSystem
import com.bytedance.timon_monitor_impl.fuse.ReadPhoneStateFuseSystem
import com.bytedance.timon_monitor_impl.fuse.RunningProcessFuseSystem
import com.bytedance.timon_monitor_impl.pipeline.AppListFuseSystem
import com.bytedance.timon_monitor_impl.pipeline.LogTraceSystem
import com.bytedance.timon_monitor_impl.pipeline.ApiStatisticSystem
import com.bytedance.timon_monitor_impl.pipeline.ApmAddonSystem
import com.bytedance.timon_monitor_impl.pipeline.ApmReportSystem
import com.bytedance.timon_monitor_impl.pipeline.AsyncReportPipeline
import com.bytedance.timon_monitor_impl.pipeline.EventIdSystem
import com.bytedance.timon_monitor_impl.pipeline.RulerParamGetEarlierSystem
import com.bytedance.timon_monitor_impl.pipeline.SensitiveApiPipeline
import com.bytedance.timon_monitor_impl.pipeline.SensitiveContentCacheSystem
import com.bytedance.timon_monitor_impl.pipeline.ShieldFilterSystem
import com.bytedance.timon_monitor_impl.pipeline.ShieldSuppressSystem
import com.bytedance.timon_monitor_impl.pipeline.TimonTokenSystem
import com.bytedance.timon_monitor_impl.pipeline.ValidateSystem
import com.bytedance.timon_monitor_impl.settings.HeliosSettings
import com.bytedance.timonbase.ITMLifecycleService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInitialExtra
import com.bytedance.timonbase.config.TMInitConfigService
import com.bytedance.timonbase.permission.PermissionChecker
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.scene.ScenesDetector
import com.bytedance.timonbase.utils.EnumUtils
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.ruler.param.ParamGetter
import com.bytedance.ruler.cel.RuleFunction
import com.bytedance.ruler.cel.RuleOperator
import com.bytedance.ruler.model.ValidateResult
import com.bytedance.timonbase.service.TimonServiceLocator as ServiceManager

/**
 * 1.init Helios
 * 2.自定义各种类
 *
 */
@ServiceImpl
class MonitorLifecycleServiceImpl : ITMLifecycleService {

    companion object {
        const val TAG = "Timon-Helios-Host"

        /**
         * Event ids gathered into LEGACY_IDS; the quick skip filter in init skips exactly these
         * ids while the Helios parameter checker setting is off.
         */
        private const val ID_CONTENT_CLIENT = 240016
        private const val ID_GET_PACKAGE_INFO = 101312
        private const val ID_GET_APPLICATION_INFO = 101313
        private const val ID_BIND_SERVICE = 101401
        private const val ID_SYSTEM_PROPERTIES = 101604

        /**
         * Event type given to every TMDataCollector exception report made by the exception monitor
         * adapter in init, both native and Java.
         */
        const val EVENT_TYPE = "SensitiveApiException"
        val LEGACY_IDS = listOf(
            ID_CONTENT_CLIENT, ID_GET_PACKAGE_INFO, ID_GET_APPLICATION_INFO, ID_BIND_SERVICE, ID_SYSTEM_PROPERTIES
        )

        @Volatile
        private var singletonServiceImplInstanceOfSPI: MonitorLifecycleServiceImpl? = null

        @JvmStatic
        fun createNewServiceImplInstanceForSPI(): MonitorLifecycleServiceImpl {
            // Double-checked locking: the unlocked read avoids the lock once an instance exists,
            // and the second read inside the lock stops two racing callers from each creating one.
            // Either branch leaves the field set, so the !! on the return cannot throw.
            singletonServiceImplInstanceOfSPI ?: synchronized(MonitorLifecycleServiceImpl::class.java) {
                singletonServiceImplInstanceOfSPI ?: MonitorLifecycleServiceImpl().also {
                    singletonServiceImplInstanceOfSPI = it
                }
            }
            return singletonServiceImplInstanceOfSPI!!
        }
    }

    override fun configKey(): String = "monitor"

    override fun enable(): Boolean {
        // With the init optimization on, the switch is read from TMInitConfigService key
        // init.monitor.enable, which defaults to true when absent. Otherwise the base class
        // decides. In both cases the global Helios service switch must also be on.
        return if (TMEnv.isInitOpt) {
            TMEnv.enableHeliosService && TMInitConfigService.getBoolean("init.monitor.enable", true)
        } else {
            TMEnv.enableHeliosService && super.enable()
        }
    }

    /**
     * This override and the four after it only defer to the ITMLifecycleService defaults.
     */
    override fun type(): EnumUtils.WorkType {
        return super.type()
    }

    override fun priority(): EnumUtils.Priority {
        return super.priority()
    }

    override fun defaultWorkType(): EnumUtils.WorkType {
        return super.defaultWorkType()
    }

    override fun delayAsyncInit() {
        super.delayAsyncInit()
    }

    override fun updateInitConfig() {
        super.updateInitConfig()
    }

    /**
     * Shared by the skip filter and ApiFineHandler. lazy only defers touching ApiFineController
     * until first use.
     */
    private val apiFineController by lazy { ApiFineController }

    /**
     * Both invokers, plus the basic one below, are created on first use, which happens when init
     * registers them with HeliosApiHook.
     */
    private val cacheActionInvoker by lazy { TimonCacheActionInvoker() }
    private val actionInvoker by lazy { TimonActionInvoker() }
    private val basicActionInvoker by lazy { TimonBasicPipelineActionInvoker() }
    /**
     * Kept across calls to init. A second init reuses the first invoker instead of building a new
     * one, but it still passes that same object to registerActionInvoker again.
     */
    private var fuseActionInvoker: AbsTimonFuseActionInvoker? = null

    /**
     * Every HeliosEnv host adapter is assigned before HeliosEnv.init runs near the end, so Helios
     * starts with Timon's implementations in place. The exception monitor is also kept in a local
     * so preparePipeline can hand it to NpthReportSystem.
     */
    override fun init(
        appId: Int,
        channelId: String,
        deviceIdGetter: () -> String?,
        context: Application,
        extra: TMInitialExtra?
    ) {
        // 初始化规则引擎
        val rulerBusinessService: IRulerBusinessService =
            ServiceManager.get().getService(IRulerBusinessService::class.java)
        // Adding functions, adding operators, registering param getters and validating are all
        // forwarded to the IRulerBusinessService fetched just above.
        HeliosEnv.get().ruleEngine = object : IRuleEngine {
            override fun addFunction(func: RuleFunction) {
                rulerBusinessService.addFunction(func)
            }

            override fun addOperator(operator: RuleOperator) {
                rulerBusinessService.addOperator(operator)
            }

            // Chooses one of four rule source names from two flags: extra.enableApiControl, where
            // a null extra counts as false, and fuse. For example, enableApiControl true with fuse
            // false gives api_control_guard, while a null extra with fuse true gives guard_fuse.
            override fun getRuleSource(fuse: Boolean): String {
                return if (extra?.enableApiControl == true) {
                    if (fuse) "api_control_fuse" else "api_control_guard"
                } else {
                    if (fuse) "guard_fuse" else "guard"
                }
            }

            override fun registerParamGetter(paramGetter: ParamGetter) {
                rulerBusinessService.registerParamGetter(paramGetter)
            }

            override fun validate(params: Map<String, *>): ValidateResult {
                return rulerBusinessService.validate(params)
            }

            override fun getParamValue(valueName: String): Any? {
                return null
            }
        }

        // 注册Logger
        HeliosEnv.get().logger = object : ILogger{
            override fun d(tag: String, msg: String, tr: Throwable?) {
                TimonFoundation.logger.d(tag, msg, tr)
            }

            override fun e(tag: String, msg: String, tr: Throwable?) {
                TimonFoundation.logger.e(tag, msg, tr)
            }

            override fun i(tag: String, msg: String, tr: Throwable?) {
                TimonFoundation.logger.i(tag, msg, tr)
            }

            override fun isLoggerReady(): Boolean {
                return TimonFoundation.logger.isLoggerReady
            }

            override fun setDebugMode(debug: Boolean) {
                TimonFoundation.logger.setDebugMode(debug)
            }

            override fun upload(
                startTimeStamp: Long,
                endTimeStamp: Long,
                scene: String,
                callback: UploadCallback
            ) {
                // The two UploadCallback interfaces are different types, so the Helios callback is
                // wrapped in TimonFoundation's own type, and the result is passed back unchanged.
                TimonFoundation.logger.upload(startTimeStamp, endTimeStamp, scene, object : com.bytedance.timon.foundation.interfaces.UploadCallback{
                    override fun onUploadResult(success: Boolean, code: String, message: String) {
                        callback.onUploadResult(success, code, message)
                    }
                })
            }

            override fun v(tag: String, msg: String, tr: Throwable?) {
                TimonFoundation.logger.v(tag, msg, tr)
            }

            override fun w(tag: String, msg: String, tr: Throwable?) {
                TimonFoundation.logger.w(tag, msg, tr)
            }
        }

        // 注册EventMonitor
        HeliosEnv.get().eventMonitor = object :IEventMonitor {
            override fun monitorEvent(
                serviceName: String,
                categoryJson: MutableMap<String, Any>?,
                metricJson: MutableMap<String, Any>?,
                extraJson: MutableMap<String, Any>?
            ) {
                // Each map is converted with safetyToJsonObject. The ?. keeps a null map as null
                // rather than turning it into an empty object.
                TMDataCollector.reportMonitorEvent(
                    serviceName,
                    categoryJson?.safetyToJsonObject(),
                    metricJson?.safetyToJsonObject(),
                    extraJson?.safetyToJsonObject()
                )
            }

            override fun monitorStatusAndEvent(
                serviceName: String,
                status: Int,
                categoryJson: Map<String, Any>?,
                metricJson: Map<String, Any>?,
                extraJson: Map<String, Any>?
            ) {
                // Same report as monitorEvent, with the status passed as an extra trailing
                // argument.
                TMDataCollector.reportMonitorEvent(
                    serviceName,
                    categoryJson?.safetyToJsonObject(),
                    metricJson?.safetyToJsonObject(),
                    extraJson?.safetyToJsonObject(),
                    status
                )
            }

            @Throws(JSONException::class)
            override fun monitorStatusRate(serviceName: String, status: Int, extra: Map<String, Any>?) {
                // No category map is sent: the second argument is null, and the caller's extra map
                // fills the third slot.
                TMDataCollector.reportMonitorDuration(
                    serviceName,
                    null,
                    extra?.safetyToJsonObject(),
                    status
                )
            }
        }

        val exceptionMonitor = object :IExceptionMonitor{
            override fun monitorNativeException(
                nativeStack: String,
                javaStack: String,
                threadName: String,
                message: String,
                data: Map<String, String>
                ) {
                // Native and Java reports both go out under EVENT_TYPE, whatever event the Helios
                // caller was reporting.
                TMDataCollector.reportNativeException(
                    EVENT_TYPE,
                    nativeStack,
                    javaStack,
                    threadName,
                    message,
                    data
                )
            }

            override fun monitorThrowable(
                javaStack: String,
                message: String,
                logType: String,
                ensureType: String,
                threadName: String,
                dumpHprof: Boolean,
                customData: MutableMap<String, String>,
                filterData: MutableMap<String, String>
            ) {
                TMDataCollector.reportException(
                    EVENT_TYPE,
                    javaStack,
                    message,
                    logType,
                    ensureType,
                    threadName,
                    dumpHprof,
                    customData,
                    filterData,
                    true
                )
            }

            // Unlike the reporting methods, the debug switch goes to
            // TimonFoundation.exceptionMonitor instead of TMDataCollector.
            override fun setDebugMode(debug: Boolean) {
                TimonFoundation.exceptionMonitor.setDebugMode(debug)
            }

            override fun monitorThrowable(
                throwable: Throwable,
                message: String,
                data: Map<String, String>
            ) {
                TMDataCollector.reportException(EVENT_TYPE, throwable, message, data, true)
            }
        }
        // Also kept in the local exceptionMonitor, which preparePipeline later receives as
        // npthReport.
        HeliosEnv.get().exceptionMonitor = exceptionMonitor
        HeliosEnv.get().appLog = object :IAppLog{
            override fun log(eventName: String, params: JSONObject?) {
                TMDataCollector.reportAppLog(
                    eventName,
                    params,
                    false
                )
            }
        }

        // 使用timon kv
        HeliosEnv.get().store = object : IStore{
            // Opens the Timon KV repo on TMEnv.application, not on the context passed to init. A
            // new wrapper object is built on every getRepo call, and each read, write, remove and
            // clear forwards unchanged to that repo.
            override fun getRepo(repoName: String, multi: Int): IStoreRepo {
                val repo = TimonFoundation.kvStore.getRepo(TMEnv.application, repoName, multi)
                return object :IStoreRepo{
                    override fun getLong(key: String, default: Long): Long {
                        return repo.getLong(key, default)
                    }

                    override fun getFloat(key: String, default: Float): Float {
                        return repo.getFloat(key, default)
                    }

                    override fun getInt(key: String, default: Int): Int {
                        return repo.getInt(key, default)
                    }

                    override fun getBoolean(key: String, default: Boolean): Boolean {
                        return repo.getBoolean(key, default)
                    }

                    override fun getString(key: String, default: String?): String {
                        return repo.getString(key, default)
                    }

                    override fun getStringSet(
                        key: String,
                        default: MutableSet<String>?
                    ): MutableSet<String> {
                        return repo.getStringSet(key, default)
                    }

                    override fun putLong(key: String, value: Long) {
                        repo.putLong(key, value)
                    }

                    override fun putFloat(key: String, value: Float) {
                        repo.putFloat(key, value)
                    }

                    override fun putInt(key: String, value: Int) {
                        repo.putInt(key, value)
                    }

                    override fun putBoolean(key: String, value: Boolean) {
                        repo.putBoolean(key, value)
                    }

                    override fun putString(key: String, value: String) {
                        repo.putString(key, value)
                    }

                    override fun putStringSet(key: String, value: MutableSet<String>) {
                        repo.putStringSet(key, value)
                    }

                    override fun getAll(): Map<String, *> {
                        return repo.getAll()
                    }

                    override fun remove(key: String) {
                        repo.remove(key)
                    }

                    override fun clear() {
                        repo.clear()
                    }
                }
            }
        }

        // 微粒控
        HeliosEnv.get().switchCustomParameterHandler(ApiFineHandler(context), true)

        // 廉价校验skip
        HeliosEnv.get().setPrivacyEventQuickExecutor(object : HeliosEnv.ISkipFilter {
            // When parameter checking is off in the Helios settings, only membership in LEGACY_IDS
            // decides. Otherwise each matrix factor is checked with apiFineController.skipEvent,
            // and one true is enough. Because || short-circuits, once isSkip is true the later
            // factors are not passed to skipEvent.
            override fun doEventSkip(privacyEvent: PrivacyEvent, aid: Boolean): Boolean {
                if (!HeliosEnvImpl.get().settings.enableParameterChecker) {
                    return LEGACY_IDS.contains(privacyEvent.eventId)
                }
                // Worked case: factors a, b and c, where a yields false and b throws. runCatching
                // swallows the exception, c is never checked, and false is returned.
                var isSkip = false
                // 异常时返回已得到的结果
                runCatching {
                    for (param in privacyEvent.matrixFactors) {
                        isSkip = isSkip || (apiFineController.skipEvent(privacyEvent.eventId, context, param))
                    }
                }
                return isSkip
            }
        })

        // The woven hook entry hands each sensitive call to these invokers: cached results
        // first, then the pipeline (or legacy Helios) path, the basic-mode pipeline and the fuse
        // systems.
        // Registered before Helios init, so Helios keeps TimonActionInvoker as its invoker.
        HeliosApiHook.registerActionInvoker(cacheActionInvoker)
        HeliosApiHook.registerActionInvoker(actionInvoker)
        // The basic-mode pipeline invoker is registered only when basic mode is on. The fuse
        // invoker below is registered either way.
        if (TMEnv.basicModeEnable) {
            HeliosApiHook.registerActionInvoker(basicActionInvoker)
        }
        // The app's fuse host, with the app's version and consent. pipelines() runs in the base
        // class's init, so it reads only these captured values, no field of its own.
        val versionName = extra?.appVersion ?: ""
        // A null extra or a null version code gives 0, and a null app version gives an empty name.
        val versionCode = extra?.versionCode?.toInt() ?: 0
        // The consent lambda is passed unevaluated, so GetPackageInfoFuseSystem decides when
        // ScenesDetector.isAgreedPrivacy() is read.
        fuseActionInvoker = fuseActionInvoker ?: object : AbsTimonFuseActionInvoker() {
            override fun pipelines(): List<TimonSystem> = listOf(
                LogTraceSystem(), ReadPhoneStateFuseSystem(context),
                GetPackageInfoFuseSystem(context, versionName, versionCode) { ScenesDetector.isAgreedPrivacy() },
                RunningProcessFuseSystem(), AppListFuseSystem()
            )
        }
        HeliosApiHook.registerActionInvoker(fuseActionInvoker)

        // Helios pulls host data through this proxy. The values are init's own parameters, fixed
        // empty regions and a first-start flag that is always false.
        HeliosEnv.get().init(object : HeliosEnv.DataProxy {
            override fun getAppId(): Int {
                return appId
            }

            override fun getChannel(): String? {
                return channelId
            }

            // Calls the getter on every request, so a device id that only becomes available after
            // init is still returned.
            override fun getDeviceId(): String? {
                return deviceIdGetter()
            }

            override fun getContext(): Application = context

            override fun getBizUserRegion(): String = ""

            override fun getUserRegion(): String = ""

            // getModel reads HeliosSettings.INSTANCE.get() on each call instead of caching a
            // model, and a new AbstractSettings wrapper is made per getSettings call.
            override fun getSettings(): AbstractSettings = object : AbstractSettings() {
                override fun getModel(): SettingsModel = HeliosSettings.INSTANCE.get()
            }

            override fun isFirstStart(): Boolean {
                return false
            }
        }, object : HeliosEnv.FinishInitCallback {
            // Fires once Helios has finished initializing, and only then is the statistics event
            // handler registered.
            override fun onInitialized() {
                onHeliosInitialized(context)
            }
        })
        // The pipeline is built only when the pipeline switch is on. The exception monitor created
        // above becomes the report target of NpthReportSystem.
        if (TMEnv.enablePipeline) {
            preparePipeline(context, exceptionMonitor)
        }

        // Helios权限检查器
        PermissionChecker.registerPermissionCheckerReference { permission: String ->
            EventPermissionUtils.checkSelfPermission(context, permission)
        }
    }

    /**
     * Runs only from the Helios init callback, with the Application passed to init.
     */
    private fun onHeliosInitialized(context: Context) {
        registerStatisticsEvent(context)
    }

    override fun release() {

    }

    /**
     * 目前仅 settings 更新
     *
     */
    override fun onConfigUpdate() {
        // HeliosSettings is flushed first, so that when Helios refreshes, the getModel call in the
        // data proxy already returns the new config.
        HeliosSettings.INSTANCE.flushHeliosConfig()
        HeliosEnv.get().updateSettings()
    }


    /**
     * Installed by switchCustomParameterHandler in init. It is an inner class so it can reach
     * apiFineController. Each method passes the event id, init's context and the event's
     * controlExtra parameters to ApiFineController.
     */
    inner class ApiFineHandler(val context: Context) : ParameterChecker {
        override fun interestedApiIds(): List<Int> = apiFineController.interestedApiIds()

        /**
         * Passes the event's parameters and the denied parameters to the controller and returns
         * its answer unchanged.
         */
        override fun fuseParams(privacyEvent: PrivacyEvent, denyParams: Map<String, Any>): Boolean =
            apiFineController.fuseParams(
                privacyEvent.eventId,
                context,
                privacyEvent.controlExtra.parameters,
                denyParams
            )

        override fun name(): String = TAG

        /**
         * The local is a val, so += mutates the event's matrixFactors collection in place instead
         * of reassigning it. Later readers of the same PrivacyEvent see the added extra parameters
         * unit.
         */
        override fun extraInfoMap(privacyEvent: PrivacyEvent) {
            val matrixFactor = privacyEvent.matrixFactors;
            matrixFactor += apiFineController.extraParametersUnit(privacyEvent.eventId, privacyEvent.controlExtra.parameters)
        }
    }

    /**
     * Builds SensitiveApiPipeline and its nested AsyncReportPipeline, runs the business service,
     * then marks both pipelines initialed. The feature flags read here are read only at build
     * time, so a flag that changes after the first build has no effect.
     */
    private fun preparePipeline(context: Application, npthReport: IExceptionMonitor) {
        // Built once: a later init keeps the tree that is already marked initialed.
        if (SensitiveApiPipeline.isInitialed()) return
        SensitiveApiPipeline.apply {
            // Each string passed with a system names one added earlier, giving the tree noted
            // above. For example, SkipFilterSystem, ApmAddonSystem, ApmReportSystem and
            // SensitiveContentCacheSystem all name MakePrivacyEvent.
            addSystem(FastPassSystem())
            addSystem(ShieldFilterSystem(), "FastPassSystem")
            addSystem(MakePrivacyEventSystem(), "ShieldFilter")
            addSystem(SkipFilterSystem(), "MakePrivacyEvent")
            addSystem(ApmAddonSystem(), "MakePrivacyEvent")
            addSystem(ApmReportSystem(), "MakePrivacyEvent")
            addSystem(SensitiveContentCacheSystem(), "MakePrivacyEvent")

            addSystem(SamplerSystem(), "SkipFilter")
            // The token system is added only when TMEnv.enableTimonToken is set at build time.
            if (TMEnv.enableTimonToken) {
                addSystem(TimonTokenSystem(), "SamplerSystem")
            }
            // EventIdSystem is added twice, each time wrapped by only for one invoke type. It runs
            // for POST_INVOKE under SamplerSystem and for PRE_INVOKE under RuleEngineSystem.
            addSystem(only(EventIdSystem, TimonSystem.InvokeType.POST_INVOKE), "SamplerSystem")
            addSystem(FrequencySystem(), "SamplerSystem")
            addSystem(RuleEngineSystem(), "SamplerSystem")
            addSystem(
                only(EventIdSystem, TimonSystem.InvokeType.PRE_INVOKE), "RuleEngineSystem"
            )
            // Added only when TMEnv.enableRulerParamGetEarlier is set when the tree is built.
            if (TMEnv.enableRulerParamGetEarlier) {
                addSystem(RulerParamGetEarlierSystem(), "RuleEngineSystem")
            }
            addSystem(ShieldSuppressSystem(), "SamplerSystem")
            // The async pipeline is attached as a single system here, while its own systems are
            // added in the next block, still before either pipeline is marked initialed.
            addSystem(AsyncReportPipeline, "RuleEngineSystem")
        }

        // These systems are added without a name argument, in the order listed.
        AsyncReportPipeline.apply {
            addSystem(TraceAssignerSystem())
            addSystem(GuardRuleEngineSystem())
            addSystem(EventFieldSystem())
            addSystem(PermissionCheckerSystem(context))
            addSystem(ApiStatisticSystem(context))
            addSystem(JsbEventFetcherSystem())
            addSystem(NpthReportSystem(npthReport))
            addSystem(ValidateSystem())
        }

        // Runs after both pipelines are assembled but before they are marked initialed.
        ServiceManager.get().getService(IMonitorBusinessService::class.java).execute()

        // Marking comes last, so the isInitialed guard at the top only skips a tree whose build
        // has already run to the end.
        SensitiveApiPipeline.markInitialed()
        AsyncReportPipeline.markInitialed()
    }

    private fun registerStatisticsEvent(context: Context) {
        // Creates a fresh ApiStatisticsEventHandler on each call, and onHeliosInitialized is its
        // only caller.
        HeliosEnv.get().registerEventHandler(ApiStatisticsEventHandler(context))
    }

}
