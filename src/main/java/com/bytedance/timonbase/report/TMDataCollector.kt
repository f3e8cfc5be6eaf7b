package com.bytedance.timonbase.report

import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timonbase.TMEnv
import org.json.JSONObject

/**
 * The SDK's reports (app-log events, monitor events, exceptions). The host's event-log and
 * crash SDKs are not part of the SDK, so each report goes to the Timon logger.
 */
object TMDataCollector {
    private const val TAG = "TMDataCollector"

    @JvmStatic
    @JvmOverloads
    fun reportAppLog(eventName: String, params: JSONObject?, isReport: Boolean = true, filter: Map<String, String>? = null) {
        TimonFoundation.logger.i(TAG, "applog $eventName report=$isReport params=$params filter=$filter", null)
    }

    @JvmStatic
    @JvmOverloads
    fun reportMonitorEvent(
        serviceName: String,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject? = null,
        status: Int = 0
    ) {
        TimonFoundation.logger.i(TAG, "monitor $serviceName status=$status category=$category metric=$metric extra=$extra", null)
    }

    @JvmStatic
    fun reportMonitorDuration(serviceName: String, category: JSONObject?, extra: JSONObject?, status: Int) {
        TimonFoundation.logger.i(TAG, "duration $serviceName status=$status category=$category extra=$extra", null)
    }

    @JvmStatic
    @JvmOverloads
    fun reportException(
        eventType: String,
        javaStack: String,
        message: String,
        logType: String,
        ensureType: String,
        threadName: String,
        dumpHprof: Boolean,
        customData: Map<String, String>,
        filterData: Map<String, String>,
        isReport: Boolean = true
    ) {
        TimonFoundation.logger.e(TAG, "exception $eventType/$logType/$ensureType [$threadName] $message " +
            "custom=$customData filter=$filterData report=$isReport hprof=$dumpHprof\n$javaStack", null)
    }

    @JvmStatic
    fun reportException(
        eventType: String,
        message: String,
        throwable: Throwable?,
        logType: String,
        ensureType: String,
        sampleRate: Any?,
        dumpHprof: Boolean,
        customData: Map<String, String>,
        filterData: Map<String, String>,
        isReport: Boolean
    ) {
        TimonFoundation.logger.e(TAG, "exception $eventType/$logType/$ensureType $message rate=$sampleRate " +
            "custom=$customData filter=$filterData report=$isReport hprof=$dumpHprof", throwable)
    }

    @JvmStatic
    fun reportException(eventType: String, throwable: Throwable, message: String, data: Map<String, String>, isReport: Boolean) {
        TimonFoundation.logger.e(TAG, "exception $eventType $message data=$data report=$isReport", throwable)
    }

    @JvmStatic
    fun reportNativeException(
        eventType: String,
        nativeStack: String,
        javaStack: String,
        threadName: String,
        message: String,
        data: Map<String, String>
    ) {
        TimonFoundation.logger.e(TAG, "native $eventType [$threadName] $message data=$data\n$nativeStack\n$javaStack", null)
    }

    /** Common fields put on every rule-engine and report call. */
    @JvmStatic
    fun extraParamsBuilder(): Map<String, Any?> = mapOf(
        "timon_initialed" to TMEnv.initialed,
        "basic_mode" to TMEnv.basicModeEnable
    )
}
