/*
 * Reports a sensitive API call as an exception event from both the pre-invoke and post-invoke
 * stages of the Timon pipeline. Each stage reads the entity's RuleValidateParams and TraceInfo,
 * writes the urgency flag and a fixed set of context keys into both of TraceInfo's customData and
 * filterData maps, then hands a TMDataCollector.reportException call to
 * TMCacheTaskManager.delayReport. Both hooks return true whatever happens to the report.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon_monitor_api.pipeline.RuleValidateParams
import com.bytedance.timon_monitor_api.pipeline.TraceInfo

import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.cache.TMCacheTaskManager
import com.bytedance.timonbase.report.TMDataCollector

@ComponentDeps(required = [TraceInfo::class])
class NpthReportSystem(private val isUrgent: Boolean = false) : TimonSystem {

    companion object {
        const val NAME = "CacheReportSystem"

        /**
         * Overwrites these keys in whichever map is passed; a null permissionType or certToken
         * becomes an empty string, and list fields are flattened with joinToString's default ", "
         * separator, so warningTypes [a, b] becomes "a, b".
         */
        fun buildContextData(map: MutableMap<String, String>, ruleParams: RuleValidateParams, traceInfo: TraceInfo) {
            map["SDKVersion"] = "3.1.18-cn"
            map["EventSource"] = "byteX"
            map["EventId"] = ruleParams.apiId.toString()
            map["apiId"] = ruleParams.apiId.toString()
            map["EventName"] = traceInfo.eventName
            map["EventType"] = traceInfo.eventType
            map["EventTriggerScene"] = "TimonBasicMode"
            map["EventStartedExtraInfo"] = traceInfo.startedExtraInfo.joinToString()
            map["EventWarningTypes"] = traceInfo.warningTypes.joinToString()
            map["permissionType"] = ruleParams.permissionType ?: ""
            map["certToken"] = ruleParams.certToken ?: ""
            map["dataTypes"] = ruleParams.dataTypes.joinToString()
        }

        fun reportNpth(entity: TimonEntity, isPreInvoke: Boolean, isUrgent: Boolean) {
            val ruleParams = entity.getComponent<RuleValidateParams>()
            val traceInfo = entity.getComponent<TraceInfo>()
            traceInfo.customData["IsUrgent"] = isUrgent.toString()
            traceInfo.filterData["IsUrgent"] = isUrgent.toString()
            // Both maps get identical entries, so the collector receives the same context as
            // custom data and as filter data.
            buildContextData(traceInfo.customData, ruleParams, traceInfo)
            buildContextData(traceInfo.filterData, ruleParams, traceInfo)
            // The lambda captures traceInfo by reference, so its maps and fields are read when the
            // block runs, not copied at this point.
            TMCacheTaskManager.delayReport {
                // A null reportTag falls back to an empty string; throwable and sampleRate are
                // taken unchanged from TraceInfo.
                TMDataCollector.reportException(
                    "SensitiveApiException",
                    traceInfo.reportTag ?: "",
                    traceInfo.throwable,
                    "helios_log_type",
                    "EnsureNotReachHere",
                    traceInfo.sampleRate,
                    true,
                    traceInfo.customData,
                    traceInfo.filterData,
                    true
                )
            }
        }
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        reportNpth(entity, false, isUrgent)
        return true
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        reportNpth(entity, true, isUrgent)
        return true
    }

    override fun name(): String {
        return NAME
    }
}
