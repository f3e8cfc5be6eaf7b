package com.bytedance.helios.api.host

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.ruler.cel.RuleFunction
import com.bytedance.ruler.cel.RuleOperator
import com.bytedance.ruler.model.ValidateResult
import com.bytedance.ruler.param.ParamGetter
import org.json.JSONObject

/* What the host plugs into the SDK through HeliosEnv's setters. */

interface ILogger {
    fun v(tag: String, msg: String, tr: Throwable?)
    fun d(tag: String, msg: String, tr: Throwable?)
    fun i(tag: String, msg: String, tr: Throwable?)
    fun w(tag: String, msg: String, tr: Throwable?)
    fun e(tag: String, msg: String, tr: Throwable?)
    fun isLoggerReady(): Boolean
    fun setDebugMode(debug: Boolean)
    fun upload(startTimeStamp: Long, endTimeStamp: Long, scene: String, callback: UploadCallback)
}

interface UploadCallback {
    fun onUploadResult(success: Boolean, code: String, message: String)
}

interface IEventMonitor {
    fun monitorEvent(
        serviceName: String,
        categoryJson: MutableMap<String, Any>?,
        metricJson: MutableMap<String, Any>?,
        extraJson: MutableMap<String, Any>?
    )

    fun monitorStatusAndEvent(
        serviceName: String,
        status: Int,
        categoryJson: Map<String, Any>?,
        metricJson: Map<String, Any>?,
        extraJson: Map<String, Any>?
    )

    fun monitorStatusRate(serviceName: String, status: Int, extra: Map<String, Any>?)
}

interface IExceptionMonitor {
    fun monitorNativeException(
        nativeStack: String,
        javaStack: String,
        threadName: String,
        message: String,
        data: Map<String, String>
    )

    fun monitorThrowable(
        javaStack: String,
        message: String,
        logType: String,
        ensureType: String,
        threadName: String,
        dumpHprof: Boolean,
        customData: MutableMap<String, String>,
        filterData: MutableMap<String, String>
    )

    fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>)

    fun setDebugMode(debug: Boolean)
}

interface IAppLog {
    fun log(eventName: String, params: JSONObject?)
}

interface IRuleEngine {
    fun addFunction(func: RuleFunction)
    fun addOperator(operator: RuleOperator)
    fun getRuleSource(fuse: Boolean): String
    fun registerParamGetter(paramGetter: ParamGetter)
    fun validate(params: Map<String, *>): ValidateResult
    fun getParamValue(valueName: String): Any?
}

interface IStore {
    fun getRepo(repoName: String, multi: Int): IStoreRepo
}

interface IStoreRepo {
    fun getLong(key: String, default: Long): Long
    fun getFloat(key: String, default: Float): Float
    fun getInt(key: String, default: Int): Int
    fun getBoolean(key: String, default: Boolean): Boolean
    fun getString(key: String, default: String?): String
    fun getStringSet(key: String, default: MutableSet<String>?): MutableSet<String>
    fun putLong(key: String, value: Long)
    fun putFloat(key: String, value: Float)
    fun putInt(key: String, value: Int)
    fun putBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String)
    fun putStringSet(key: String, value: MutableSet<String>)
    fun getAll(): Map<String, *>
    fun remove(key: String)
    fun clear()
}

/** A rule engine the SDK consults for each event (e.g. the legacy expression engine). */
interface IEngineManager {
    fun type(): String
    fun onNewSettings(newSettings: SettingsModel)
    /** True when a rule matched; with [isBlock] a match also sets the event's intercept result. */
    fun validateRules(event: PrivacyEvent, isBlock: Boolean): Boolean
}
