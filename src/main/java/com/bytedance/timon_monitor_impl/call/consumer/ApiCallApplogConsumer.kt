/*
 * Turns each ActionData into a JSON event and passes it to TMDataCollector.reportAppLog under one
 * fixed event name. The release-build string is read once per instance, on the first event; if
 * reading it throws, the failure is logged and reported as its own monitor event, and the value
 * stays null. When TMEnv.enableRulerParamGetEarlier is set, the call's extra_params are added both
 * as one JSON string and as one flat field per key, and the report flag passed on becomes false
 * instead of true.
 */
package com.bytedance.timon_monitor_impl.call.consumer

import com.bytedance.crash.util.BuildInfoUtils
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.timon_monitor_impl.call.stastics.ActionData
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.report.TMDataCollector
import org.json.JSONObject

class ApiCallApplogConsumer : IApiCallConsumer {

    companion object {
        private const val TAG = "ApiMonitorCall-applog"

        private const val EVENT_NAME = "timon_privacy_action_data_log"

        private const val EVENT_GET_RELEASE_BUILD_FAIL_NAME = "timon_event_get_release_build_fail"
    }

    /**
     * Kotlin lazy runs getReleaseBuild at most once, so a failure is reported once and the cached
     * null is reused for every later event.
     */
    val releaseBuildStr: String? by lazy { getReleaseBuild() }

    private fun getReleaseBuild(): String? {
        try {
            val rb = BuildInfoUtils.getReleaseBuild()
            TMLogger.i(TAG, "getRB: $rb")
            return rb
        } catch (e: Throwable) {
            TMLogger.e(TAG, "getReleaseBuild failed: ${e.message}")
            val dataJson = JSONObject()
            dataJson.put("message", e.message)
            TMDataCollector.reportMonitorEvent(EVENT_GET_RELEASE_BUILD_FAIL_NAME, dataJson, null)
        }
        return null
    }

    override fun handleEvent(actionData: ActionData) {

        // A missing privacyApiData gives an empty string here, so the privacy_api_call_data key is
        // still written.
        val privacyApiCallStr = actionData.privacyApiData?.let {
            GsonUtils.toJsonString(actionData.privacyApiData)
        } ?: ""

        val dataJson = JSONObject().also {
            it.put("id", actionData.id)
            it.put("event_type", actionData.eventType)
            it.put("client_invoke_time", actionData.clientInvokeTime)
            it.put("privacy_api_call_data", privacyApiCallStr)
            // org.json drops the key when the value is null, so events sent after a failed
            // release-build read carry no release_build field.
            it.put("release_build", releaseBuildStr)
            actionData.privacyApiData?.let { data ->
                it.put("privacy_api_call_id", data.api_id)
            }
        }

        // when rule engine params are fetched earlier,
        // also put them into the event data
        val isReport = if (TMEnv.enableRulerParamGetEarlier) {
            // The whole map also goes in as one JSON string, next to the per-key fields added
            // below.
            dataJson.put(
                "rule_engine_params",
                TMInjection.gson.toJson(actionData.privacyApiData?.extra_params)
            )
            actionData.privacyApiData?.extra_params?.let { dataMap ->
                for ((key, value) in dataMap) {
                    // Each entry becomes its own string field, so key "scene" with value true is
                    // written as rule_engine_param_scene = "1", and with false as "0"; any other
                    // value is written through toString.
                    dataJson.put(
                        "rule_engine_param_$key",
                        when (value) {
                            is Boolean -> {
                                if (value) "1" else "0"
                            }
                            else -> value.toString()
                        }
                    )
                }
            }
            false
        } else true

        // Missing api id, class or method names are sent as empty strings in the side map instead
        // of being left out.
        TMDataCollector.reportAppLog(
            EVENT_NAME, dataJson, isReport, mapOf(
                "api_id" to (actionData.privacyApiData?.api_id?.toString() ?: ""),
                "class_name" to (actionData.privacyApiData?.class_name ?: ""),
                "method_name" to (actionData.privacyApiData?.method_name ?: "")
            )
        )
        if (TMEnv.DEBUG) {
            TMLogger.d(TAG, dataJson.toString())
        }
    }
}
