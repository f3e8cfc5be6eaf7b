/*
 * Starts the TTNet network engine for the app and wires its parameter and monitoring callbacks to
 * services looked up through ServiceManager. run() lets an optional TTNetInitTaskHook bracket or
 * replace init(). init() sets up a latch that a device-data listener releases, so that onTryInit
 * can hold TTNet startup briefly. Failed and successful requests are turned into a JSONObject by
 * three steps: tryAddCronetErrCode parses codes from the exception text, packageRequestParamters
 * copies RequestStats timings, and tryAddCronetSwitchAndOther adds bandwidth and Cronet state. The
 * result goes to IMonitorService, with download requests gated by log switches.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.ttnet.RequestDetail
import com.bytedance.ttnet.RequestStats
import com.bytedance.ttnet.TTNetCallbacks
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.mpaas.monitor.IMonitorService
import com.bytedance.ttnet.TTNetInit
import com.bytedance.common.utility.Logger
import com.bytedance.mpaas.hook.HookRegistry
import com.bytedance.ttnet.ErrorCodeParser
import com.bytedance.ttnet.NetworkUtils
import com.bytedance.lego.init.InitTask
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.ttnet.AppConfig
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.ttnet.CdnConnectionClassManager
import com.bytedance.ttnet.ConnectionClassManager
import android.text.TextUtils
import com.bytedance.ttnet.TtnetUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * TTNet 网络请求库初始化 Task。
 *
 * 负责 TTNet（Cronet）引擎的初始化，配置 ParamsCallback 和 MonitorCallback。
 * 设备 ID 尚未就绪时，会等待 IBdtrackerService 的数据回调（最多 2 秒）后再继续 TTNet 初始化。
 * 通过 TTNetInitTaskHook 允许外部替换初始化逻辑。
 *
 * @see com.bytedance.ttnet.TTNetInit
 */
class TTNetInitTask : InitTask() {

    /**
     * The latch has a count of one, so the first data callback releases it and later countDown
     * calls do nothing. If no IBdtrackerService is registered, the listener is never attached and
     * nothing counts the latch down. In that case service?.deviceId in onTryInit is also null, so
     * startup waits the full two seconds.
     */
    private fun init() {
        val application = AppContextHolder.sApplication

        val service = ServiceManager.get(IBdtrackerService::class.java)
        val latch = CountDownLatch(1)
        if (null != service) {
            // Both callback arguments are ignored; any data notification counts as readiness.
            service.registerDataListener { _, _ ->
                latch.countDown()
            }
        }

        TTNetInit.tryInitTTNet(application, application, object : TTNetCallbacks.ParamsCallback<RequestStats> {
            // The service is looked up on every call rather than captured, so a service registered
            // after init is still used. With no service, the URL is returned unchanged.
            override fun addCommonParams(url: String, isApi: Boolean): String {
                var tempUrl: String = url
                val appLogService = ServiceManager.get(IBdtrackerService::class.java)
                if (null != appLogService) {
                    tempUrl = appLogService.addCommonParams(url, isApi)
                }
                return tempUrl
            }

            // The result of await is discarded, so after the timeout initialization goes on
            // without a device ID. If the latch was already released, await returns at once.
            override fun onTryInit() {
                val service = ServiceManager.get(IBdtrackerService::class.java)
                // 设备 ID 未就绪时最多等待 2 秒
                if (null == service?.deviceId) {
                    latch.await(2, TimeUnit.SECONDS)
                }
            }

            // The caller's map is filled in place; with no service it is left untouched.
            override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
                val service = ServiceManager.get(IBdtrackerService::class.java)
                if (null != service) {
                    service.putCommonParams(params, isApi)
                }
            }

            // The URL is returned as given and the extra arguments are not used.
            override fun addRequestVertifyParams(url: String, isApi: Boolean, vararg extra: Any): String {
                return url
            }

            // A fresh map is returned on every call, and it stays empty when the service is
            // missing.
            override fun getCommonParamsByLevel(level: Int): MutableMap<String, String> {
                val service = ServiceManager.get(IBdtrackerService::class.java)
                val params = HashMap<String, String>()
                service?.putCommonParamsWithLevel(params, true, level)
                return params
            }

            override fun handleApiError(
                url: String,
                exception: Throwable,
                requestStartTs: Long,
                requestStats: RequestStats?
            ) {
            }

            override fun handleApiOk(
                url: String,
                requestStartTs: Long,
                requestStats: RequestStats?
            ) {
            }
        }, object : TTNetCallbacks.MonitorCallback<RequestStats> {
            // Returns quietly when no IMonitorService exists. The whole report is wrapped in a
            // catch-all, so a failure while building it is logged and never reaches the network
            // stack.
            override fun monitorApiError(
                reqStartTs: Long, reqEndTs: Long, url: String?,
                type: String?, requestStats: RequestStats?, exception: Throwable
            ) {
                val monitor: IMonitorService =
                    ServiceManager.get(IMonitorService::class.java) ?: return
                try {
                    // This one-slot array is an out-parameter that ErrorCodeParser.parse may fill.
                    // Whatever it holds at the end is passed as the fourth argument to both
                    // monitor calls.
                    val refErrorCode = arrayOfNulls<String>(1)
                    val errorCode = ErrorCodeParser.parse(exception, refErrorCode)
                    val jsonParams = JSONObject()
                    if (!TextUtils.isEmpty(exception.javaClass.name)) {
                        jsonParams.put("ex_name", exception.javaClass.name)
                        // The stack trace and Cronet init message are added only when the parsed
                        // code is 1 and ex_message_open is on, or whenever debug_ex_message_open
                        // is on. For example, code 404 with only ex_message_open set adds neither.
                        if ((errorCode == 1 && monitor.getLogTypeSwitch("ex_message_open"))
                            || monitor.getLogTypeSwitch("debug_ex_message_open")
                        ) {
                            val stackTrace = TtnetUtil.outputThrowableStackTrace(exception)
                            if (!TextUtils.isEmpty(stackTrace)) {
                                jsonParams.put("ex_message", stackTrace)
                            }
                            val initErrorMessage = TTNetInit.getInitErrorMessage()
                            if (!TextUtils.isEmpty(initErrorMessage)) {
                                jsonParams.put("cronet_init_ex_message", initErrorMessage)
                            }
                        }
                    }
                    this@TTNetInitTask.tryAddCronetErrCode(exception, jsonParams)

                    // When parsing left the slot empty, the remote IP from the stats fills it
                    // instead.
                    if (TextUtils.isEmpty(refErrorCode[0]) && null != requestStats) {
                        refErrorCode[0] = requestStats.remoteIp
                        val dbs = requestStats.detail as RequestDetail?
                        if (null != dbs) {
                            // index and httpIndex are written only when positive, so zero or
                            // negative values leave the key out.
                            if (dbs.index > 0) {
                                jsonParams.put("index", dbs.index)
                            }
                            if (dbs.httpIndex > 0) {
                                jsonParams.put("httpIndex", dbs.httpIndex)
                            }
                        }
                    }
                    // Adds timing fields and then bandwidth and Cronet flags; it does nothing when
                    // requestStats is null.
                    this@TTNetInitTask.packageRequestParamters(requestStats, jsonParams)
                    val netType = NetworkUtils.getNetworkType(AppContextHolder.sApplication).getValue()
                    // Only codes outside 200–399 are logged, and only in debuggable builds. For
                    // example, 302 is not logged, while 404 and 0 are.
                    if (errorCode >= 400 || errorCode < 200) {
                        if (ServiceManager.isDebuggable(AppContextHolder.sApplication)) {
                            Logger.info(
                                "AppConfig",
                                "status = " + errorCode + " tr = " + exception.message
                            )
                        }
                    }
                    // Requests without stats, or that are not downloads, always report both the
                    // error and the SLA entry. Downloads report each one only if its own switch is
                    // on. Note that downloadFileSuccess controls the SLA entry even on this error
                    // path.
                    if (null == requestStats || !requestStats.download) {
                        monitor.monitorApiError(
                            reqStartTs, reqEndTs, url, refErrorCode[0],
                            type, errorCode, netType, jsonParams
                        )
                        monitor.monitorSLA(
                            reqStartTs, reqEndTs, url, refErrorCode[0],
                            type, errorCode, netType, jsonParams
                        )
                    } else {
                        if (monitor.getLogTypeSwitch("downloadFileError")) {
                            monitor.monitorApiError(
                                reqStartTs, reqEndTs, url, refErrorCode[0],
                                type, errorCode, netType, jsonParams
                            )
                        }
                        if (monitor.getLogTypeSwitch("downloadFileSuccess")) {
                            monitor.monitorSLA(
                                reqStartTs, reqEndTs, url, refErrorCode[0],
                                type, errorCode, netType, jsonParams
                            )
                        }
                    }
                } catch (e: Throwable) {
                    Logger.error("ttnet", e)
                }
            }

            // Mirrors monitorApiError without error parsing. refErrorCode starts null, so the
            // emptiness check passes whenever requestStats is non-null. The status sent to the
            // monitor is always 200.
            override fun monitorApiOk(
                reqStartTs: Long, reqEndTs: Long, url: String?,
                type: String?, requestStats: RequestStats?
            ) {
                val monitor: IMonitorService =
                    ServiceManager.get(IMonitorService::class.java) ?: return
                try {
                    val refErrorCode = arrayOfNulls<String>(1)
                    val jsonParams = JSONObject()
                    // Marks requests whose URL carries the config_retry=b parameter.
                    if (null != url && url.contains("&config_retry=b")) {
                        jsonParams.put("log_config_retry", 1)
                    }
                    if (TextUtils.isEmpty(refErrorCode[0]) && null != requestStats) {
                        refErrorCode[0] = requestStats.remoteIp
                        val dbs = requestStats.detail as RequestDetail?
                        if (null != dbs) {
                            if (dbs.index > 0) {
                                jsonParams.put("index", dbs.index)
                            }
                            if (dbs.httpIndex > 0) {
                                jsonParams.put("httpIndex", dbs.httpIndex)
                            }
                        }
                    }
                    this@TTNetInitTask.packageRequestParamters(requestStats, jsonParams)
                    val networkInfo = NetworkUtils.getNetworkType(AppContextHolder.sApplication)
                    val netType = networkInfo.getValue()
                    // Uses the same download gating as the error path, but only an SLA entry is
                    // ever sent here.
                    if (null == requestStats || !requestStats.download) {
                        monitor.monitorSLA(
                            reqStartTs, reqEndTs, url, refErrorCode[0],
                            type, 200, netType, jsonParams
                        )
                    } else if (monitor.getLogTypeSwitch("downloadFileSuccess")) {
                        monitor.monitorSLA(
                            reqStartTs, reqEndTs, url, refErrorCode[0],
                            type, 200, netType, jsonParams
                        )
                    }
                } catch (e: Throwable) {
                    Logger.error("ttnet", e)
                }
            }
        }, null, true)
    }

    /**
     * Returns before adding anything, including bandwidth and Cronet keys, when either argument is
     * null. One catch covers every put, so a JSONException part-way keeps the keys already written
     * and skips the rest.
     */
    private fun packageRequestParamters(requestStats: RequestStats?, jsonParams: JSONObject?) {
        if (null == requestStats || null == jsonParams) {
            return
        }
        // Called first, and it catches its own errors, so its keys are present even if a later put
        // here fails.
        this.tryAddCronetSwitchAndOther(jsonParams)
        try {
            jsonParams.put("appLevelRequestStart", requestStats.appLevelRequestStart)
            jsonParams.put("beforeAllInterceptors", requestStats.beforeAllInterceptors)
            jsonParams.put("requestStart", requestStats.requestStart)
            jsonParams.put("responseBack", requestStats.responseBack)
            jsonParams.put("completeReadResponse", requestStats.completeReadResponse)
            jsonParams.put("requestEnd", requestStats.requestEnd)
            jsonParams.put("recycleCount", requestStats.recycleCount)
            // The per-phase timings, byte counts and request log are copied only when requestType
            // is 0.
            if (0 == requestStats.requestType) {
                jsonParams.put("timing_dns", requestStats.dnsTime)
                jsonParams.put("timing_connect", requestStats.connectTime)
                jsonParams.put("timing_ssl", requestStats.sslTime)
                jsonParams.put("timing_send", requestStats.sendTime)
                jsonParams.put("timing_waiting", requestStats.waitingTime)
                jsonParams.put("timing_receive", requestStats.receiveTime)
                jsonParams.put("timing_total", requestStats.totalTime)
                jsonParams.put("timing_isSocketReused", requestStats.isSocketReused)
                jsonParams.put("timing_totalSendBytes", requestStats.totalSendBytes)
                jsonParams.put("timing_totalReceivedBytes", requestStats.totalReceivedBytes)
                jsonParams.put("timing_remoteIP", requestStats.remoteIp)
                jsonParams.put("request_log", requestStats.requestLog)
            }
            if (null != requestStats.reqInfo) {
                jsonParams.put("req_info", requestStats.reqInfo)
            }
            jsonParams.put("download", requestStats.download)
        } catch (e: JSONException) {
            Logger.warn("ttnet", "[packageRequestParamters] json op error. ", e)
        }
    }

    /**
     * Any Throwable is printed and swallowed, and keys written before the failure remain.
     * cronet_crash is always written as false.
     */
    private fun tryAddCronetSwitchAndOther(jsonParams: JSONObject?) {
        if (null == jsonParams) {
            return
        }
        try {
            val connectionClassManager: ConnectionClassManager =
                ConnectionClassManager.getInstance()
            jsonParams.put(
                "nt_band_width",
                connectionClassManager.getBandwidth()
            )
            val cdnConnectionClassManager = CdnConnectionClassManager.getInstance()
            jsonParams.put(
                "cdn_nt_band_width",
                cdnConnectionClassManager.getBandwidth()
            )
            val appConfig = AppConfig.getInstance(AppContextHolder.sApplication)
            jsonParams.put("cronet_open", appConfig.isCronetOpen)
            jsonParams.put(
                "cronet_plugin_install",
                TTNetInit.getTTNetDepend().isCronetPluginInstalled()
            )
            jsonParams.put("cronet_crash", false)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * The order is before(), then either hook() or init(), then after(), then unregistering. A
     * hook whose hook() returns false still gets the default init() run. Without a hook, only
     * init() runs.
     */
    override fun run() {
        Logger.info("mPaaSInit", "TTNetInitTask", "start init")
        val hook = ServiceManager.find(TTNetInitTaskHook::class.java)

        hook?.before()

        if (null == hook || !hook.hook()) {
            init()
        }

        hook?.after()

        // Removes the hook's registration, keyed by its class name, once it has been used.
        if (null != hook) {
            HookRegistry.unregister(TTNetInitTaskHook::class.java.name)
        }

        Logger.info("mPaaSInit", "TTNetInitTask", "end init")
    }

    /**
     * Pulls two numeric codes out of the exception message into cronet_error_code and
     * cronet_internal_error_code. For the message "failed ErrorCode= -105, InternalErrorCode=-2",
     * the results are "-105" and "-2".
     */
    fun tryAddCronetErrCode(throwable: Throwable?, jsonParams: JSONObject?) {
        if (null == throwable || null == jsonParams) {
            return
        }
        try {
            val msg: String? = throwable.message
            if (!TextUtils.isEmpty(msg)) {
                val len: Int = msg!!.length
                // The negative lookbehind skips matches that belong to "InternalErrorCode=". The
                // result is the first plain "ErrorCode=", or -1 when there is none.
                var index: Int = Regex("(?<!Internal)ErrorCode=").find(msg)?.range?.first ?: -1
                if (index != -1) {
                    val errorCodeBuilder = StringBuilder()
                    // 10 is the length of "ErrorCode=", so the scan starts right after the equals
                    // sign.
                    index += 10
                    var i: Int = index
                    while (i < len) {
                        val tempChar: Char = msg.get(i)
                        // Space characters are skipped anywhere, while digits and '-' are
                        // collected until any other character appears. So "1 2" gives "12", and
                        // "1-2" is kept as is.
                        if (!Character.isSpaceChar(tempChar)) {
                            if (tempChar != '-' && !Character.isDigit(tempChar)) {
                                break
                            }
                            errorCodeBuilder.append(tempChar)
                        }
                        i++
                    }
                    // Nothing is written when no digit or '-' followed the marker. For example,
                    // "ErrorCode=abc" leaves the key out.
                    if (errorCodeBuilder.length > 0) {
                        jsonParams.put("cronet_error_code", errorCodeBuilder.toString())
                    }
                }
                // Only the first occurrence is read; 18 below is the length of
                // "InternalErrorCode=".
                index = msg.indexOf("InternalErrorCode=")
                if (index != -1) {
                    val internalErrorCodeBuilder = StringBuilder()
                    index += 18
                    var i: Int = index
                    while (i < len) {
                        val tempChar: Char = msg.get(i)
                        if (!Character.isSpaceChar(tempChar)) {
                            if (tempChar != '-' && !Character.isDigit(tempChar)) {
                                break
                            }
                            internalErrorCodeBuilder.append(tempChar)
                        }
                        i++
                    }
                    if (internalErrorCodeBuilder.length > 0) {
                        jsonParams.put(
                            "cronet_internal_error_code",
                            internalErrorCodeBuilder.toString()
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            Logger.warn("ttnet", "[tryAddCronetErrCode] ignore Throwable. ", t)
        }
    }
}
