package com.bytedance.timon_monitor_impl.call

import android.util.Log
import com.bytedance.timon_monitor_impl.call.stastics.PrivacyApiData

/**
 * One privacy-API call as the exception report sees it: the stack to report and the custom and
 * filter fields that tag it.
 */
data class PrivacyEvent(
    val id: String,
    val eventType: String,
    val apiId: Int,
    val isReflection: Boolean,
    val clazzName: String,
    val method: String,
    val threadName: String,
    val clientInvokeTime: Long,
    val isDowngrade: Boolean,
    val ex: Throwable?,
    val result: String,
    val ruleIds: String,
    val privacyApiCallStack: String,
    val privacyApiTypedParams: Map<String, Any?>,
    val privacyApiData: PrivacyApiData
) {
    /** The call's stack: the caught throwable's trace, else the stack the collector recorded. */
    val stackTrace: String?
        get() = ex?.let { Log.getStackTraceString(it) } ?: privacyApiCallStack.ifEmpty { null }

    val customMap: MutableMap<String, String>
        get() = mutableMapOf(
            "id" to id,
            "EventType" to eventType,
            "apiId" to apiId.toString(),
            "isReflection" to isReflection.toString(),
            "className" to clazzName,
            "methodName" to method,
            "threadName" to threadName,
            "clientInvokeTime" to clientInvokeTime.toString(),
            "isDowngrade" to isDowngrade.toString(),
            "result" to result,
            "ruleIds" to ruleIds,
            "privacyApiTypedParams" to privacyApiTypedParams.toString()
        )

    val filterMap: MutableMap<String, String>
        get() = mutableMapOf(
            "EventType" to eventType,
            "apiId" to apiId.toString(),
            "isDowngrade" to isDowngrade.toString()
        )
}
