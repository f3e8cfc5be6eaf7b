/*
 * Turns sensitive-API privacy events into PrivacyApiData records and passes them to ActionSender.
 * handleEvent filters events by the action data id and by event type. handleEventInner then copies
 * into one record the event's identity, BPEA tokens, permission data, rule-engine traces, call
 * stack, merged matrix factors, page history, thread and process. The isFuse flag picks the engine
 * scene name and gates the downgrade flag. wrapPermissionStatus maps the raw permission result to
 * a ClientPermissionStatus code.
 */
package com.bytedance.timon_monitor_impl.call.stastics

import com.bytedance.timonbase.service.TimonServiceLocator as ServiceLocator
import android.app.Application
import android.content.Context
import androidx.annotation.IntDef
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.timon.ruler.adapter.impl.IRulerBusinessService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.scene.PageDataManager
import com.bytedance.timonbase.utils.ProcessUtil

/**
 * EventHandler that reports statistics of sensitive api calls
 */
class ApiStatisticsEventHandler(val context: Context) : EventHandler {

    companion object {
        const val NO_PERMISSION_INVOKE = -1
        const val PERMISSION_UNKNOWN = 0
        const val WITHOUT_APPLYING = 1
        const val RESTRICTED = 2
        const val REFUSE = 3
        const val AUTHORIZED = 4
        const val PARTIALLY_ALLOWED = 5
        const val GEOGRAPHICAL_LOCATION_PERMANENTLY_ALLOWED = 6
        const val GEOGRAPHICAL_LOCATION_WHEN_USING = 7

        /**
         * Keys in bpea_info for the event's BPEA tokens; if bpeaInfo is null, both keys still
         * appear, holding null.
         */
        const val BPEA_CERT_TOKEN = "cert_token"
        const val BPEA_ENTRY_TOKEN = "entry_token"

        const val ACTION_DATA_ID = "action_data_id"

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            NO_PERMISSION_INVOKE, PERMISSION_UNKNOWN, WITHOUT_APPLYING, REFUSE,
            AUTHORIZED, PARTIALLY_ALLOWED, GEOGRAPHICAL_LOCATION_PERMANENTLY_ALLOWED, GEOGRAPHICAL_LOCATION_WHEN_USING
        )
        annotation class ClientPermissionStatus

        /**
         * isFuse is true only for intercepted calls; it sets each engine output scene to "fuse"
         * instead of "guard", and is_downgrade needs it.
         */
        fun handleEventInner(context: Context, event: PrivacyEvent, isFuse: Boolean): PrivacyApiData {
            val data = PrivacyApiData(class_name = event.className, method_name = event.memberName, api_id = event.eventId)

            data.bpea_info[BPEA_CERT_TOKEN] = event.bpeaInfo?.certToken
            data.bpea_info[BPEA_ENTRY_TOKEN] = event.bpeaInfo?.entryToken

            data.bpea_info["enable_pipeline"] = if (TMEnv.enablePipeline) "1" else "0"

            // A null permission list is serialized as an empty JSON array, not as null.
            data.permission_type = GsonUtils.toJsonString(event.permissionNames ?: emptyList<String>())
            data.permission_status = wrapPermissionStatus(event.permissionResult)
            // The event counts as valid only when no rule models are attached to its control
            // extra.
            data.is_valid = event.controlExtra.ruleModels.isEmpty()
            // The first element of the intercept result must be exactly true; null or false leaves
            // is_downgrade false even on the fuse path.
            data.is_downgrade = isFuse && event.controlExtra.interceptResult.first == true

            val strategies = ArrayList<EngineData>()
            // Builds one EngineData per engine log, in trace order, with its input and base
            // factors, the hit rules as key/config pairs and a copy of the hit strategies.
            event.engineLogTrace.forEach { engineLog ->

                val map = EngineData(engineLog.inputFactors, engineLog.usedBaseFactors)
                val rules = ArrayList<EngineRuleModel>()
                engineLog.hitRules.forEach { hitRule ->
                    rules.add(EngineRuleModel(hitRule.key, hitRule.config))
                }
                map.output = EngineOutputData(if (isFuse) "fuse" else "guard",
                    hit_rules = rules, strategies = ArrayList(engineLog.hitStrategies))
                strategies.add(map)
            }

            data.strategy_md5 =
                ServiceLocator.getInstance().get(IRulerBusinessService::class.java).strategySignature
            data.strategies = strategies
            data.stack = event.eventCallStackStr
            data.throwable = event.eventCallThrowable

            // Values of the same key from several factor maps are joined with commas
            val privacyApiParams = linkedMapOf<String, String>()
            event.matrixFactors.forEach {
                it.keys.forEach { key ->
                    var value = privacyApiParams[key] ?: ""
                    if (value.isNotEmpty()) {
                        value += ","
                    }
                    value += it[key]
                    privacyApiParams[key] = value
                }
            }

            data.privacy_api_params = privacyApiParams
            data.page_info = PageDataManager.get().historyPage
            data.event_thread = event.eventThreadName
            data.isReflection = event.isReflection

            // The process name is filled only when the application context is an Application, the
            // type getCurrentProcessName takes.
            if (context.applicationContext is Application) {
                data.event_process = ProcessUtil.getCurrentProcessName(context.applicationContext as Application)
            }

            return data
        }

        // Maps the permission result of a privacy event to a client permission status
        @ClientPermissionStatus
        fun wrapPermissionStatus(permissionStatus: Int): Int {
            // Example: 0 gives AUTHORIZED (4), -1 and -2 give REFUSE (3), -4 gives
            // NO_PERMISSION_INVOKE (-1), and any other value, such as 1 or -3, gives
            // PERMISSION_UNKNOWN (0).
            return when (permissionStatus) {
                0 -> AUTHORIZED
                -2 -> REFUSE
                -1 -> REFUSE
                -4 -> NO_PERMISSION_INVOKE
                else -> PERMISSION_UNKNOWN
            }
        }
    }

    override fun stage(): Int {
        return 5
    }

    /**
     * Only these two event types are reported and all others are ignored. Intercepted calls go
     * through the fuse path, so their scene is "fuse" and they may be marked as downgraded. An
     * event the pipeline's ApiStatisticSystem already sent (it carries the action data id) is not
     * sent again.
     */
    override fun handleEvent(event: PrivacyEvent) {
        // This check runs before the type switch, so an event carrying the id is dropped whatever
        // its type.
        if (event.controlExtra.extra.containsKey(ACTION_DATA_ID)) return
        when (event.eventType) {
            "SensitiveApiInterceptException" -> {
                val data = handleEventInner(context, event, true)
                ActionSender.sendDataByApiCall(data)
            }

            "SensitiveApiException" -> {
                val data = handleEventInner(context, event, false)
                ActionSender.sendDataByApiCall(data)
            }
        }
    }
}
