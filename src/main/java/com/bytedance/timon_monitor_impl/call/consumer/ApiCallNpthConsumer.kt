/*
 * Converts privacy API call ActionData into a PrivacyEvent and reports it through
 * TMDataCollector.reportException under a fixed message and log type. Events of any other type,
 * and privacy events without privacyApiData, are dropped without a report. Only the first strategy
 * entry's output is serialized for the result and hit rules, and the empty string is serialized
 * when there is none.
 */
package com.bytedance.timon_monitor_impl.call.consumer

import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.timon_monitor_impl.call.PrivacyEvent
import com.bytedance.timon_monitor_impl.call.stastics.ActionData
import com.bytedance.timon_monitor_impl.call.stastics.ActionSender
import com.bytedance.timonbase.report.TMDataCollector

class ApiCallNpthConsumer : IApiCallConsumer {

    companion object {
        const val EVENT_MESSAGE = "Privacy-API-Call"

        const val LOG_TYPE = "privacy_api_call_monitor"
    }

    override fun handleEvent(actionData: ActionData) {
        val event = when (actionData.eventType) {
            ActionSender.TYPE_PRIVACY_API -> {
                // This return leaves handleEvent entirely, so nothing is reported.
                val data = actionData.privacyApiData ?: return
                PrivacyEvent(
                    id = actionData.id,
                    eventType = EVENT_MESSAGE,
                    apiId = data.api_id,
                    isReflection = data.isReflection,
                    clazzName = data.class_name,
                    method = data.method_name,
                    threadName = data.event_thread ?: "unknown",
                    clientInvokeTime = actionData.clientInvokeTime,
                    isDowngrade = data.is_downgrade,
                    ex = data.throwable,
                    result = GsonUtils.toJsonString(
                        data.strategies?.firstOrNull()?.output?.strategies ?: ""
                    ),
                    ruleIds = GsonUtils.toJsonString(
                        data.strategies?.firstOrNull()?.output?.hit_rules ?: ""
                    ),
                    privacyApiCallStack = data.stack,
                    privacyApiTypedParams = data.privacy_api_params,
                    privacyApiData = data
                )
            }
            else -> return
        }
        // The third argument keys the report by class and method: class Foo and method bar give
        // "privacy_api_call_monitor-Foo:bar".
        TMDataCollector.reportException(
            event.eventType, event.stackTrace ?: "",
            "$LOG_TYPE-${event.clazzName}:${event.method}", LOG_TYPE,
            "EnsureNotReachHere", event.threadName, false,
            event.customMap, event.filterMap
        )
    }
}
