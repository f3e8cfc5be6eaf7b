/*
 * Runs rule checks after a hooked call, off the call path: postInvoke takes the call's
 * RuleValidateParams, schedules a deferred check with TMCacheTaskManager and returns at once. In
 * fuse mode the check first runs the rules with GUARD_FUSE, and a hit is recorded as an intercept,
 * traced and reported. Only a call with no such hit goes on to the report rules, whose hit is
 * recorded as a report and appended to the trace. Rule evaluation and handling of the response are
 * done by RuleEngineHardCodeSystem.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon_monitor_api.pipeline.RuleValidateParams
import com.bytedance.timon_monitor_api.pipeline.TraceInfo
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.cache.TMCacheTaskManager
import com.bytedance.timonbase.pipeline.TimonBasicModeCenter
import com.bytedance.timonbase.report.TMReportCache
import kotlin.concurrent.read

@ComponentDeps(required = [RuleValidateParams::class])
class AheadCacheSystem : TimonSystem {

    companion object {
        const val NAME = "AheadCache"
    }

    /**
     * Same string as NAME.
     */
    override fun name() = "AheadCache"

    /**
     * Does no work before the call; always false.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        return false
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        // Components are read under the entity's read lock; without RuleValidateParams nothing is
        // scheduled and false is returned.
        val params = entity.lock.read {
            entity.components[RuleValidateParams::class] as? RuleValidateParams
        } ?: return false
        TMCacheTaskManager.delayCheck {
            // Fuse mode first validates against GUARD_FUSE and counts a hit as an intercept; a
            // report rule then counts a hit as a report.
            if (TimonBasicModeCenter.isFuse) {
                // If no ruler service is set, the whole deferred check ends here, so the report
                // rules are skipped too.
                val validateResult = RuleEngineHardCodeSystem.rulerService?.validate(
                    params.copy(onNewEngineError = RuleEngineHardCodeSystem.GUARD_FUSE).params
                ) ?: return@delayCheck
                // The true argument marks this as the fuse pass; a null model means no rule hit.
                val ruleModel = RuleEngineHardCodeSystem.handleResponse(
                    entity,
                    params.apiId,
                    true,
                    validateResult,
                    params.returnValue
                )
                ruleModel?.apply {
                    TMReportCache.addHitIntercept(params.apiId)
                    TraceBuilderSystem.preInvoke(entity)
                    val traceInfo = entity.lock.read {
                        entity.components[TraceInfo::class] as? TraceInfo
                    }
                    // Fuse mode replaces the warning types and extra info with fresh collections.
                    traceInfo?.warningTypes = validateResult.hitRules.toMutableList()
                    traceInfo?.startedExtraInfo = mutableSetOf(TMInjection.gson.toJson(ruleModel))
                    traceInfo?.exceptionName = "SensitiveApiException"

                    // Both flags are true on the fuse path; the report path passes false, true.
                    NpthReportSystem.reportNpth(entity, true, true)
                }
                if (ruleModel != null) return@delayCheck
            }
            // A call that no fuse rule matched is checked against the report rules, in both modes.
            run {
                val validateResult = RuleEngineHardCodeSystem.rulerService?.validate(
                    params.params
                ) ?: return@delayCheck
                val ruleModel = RuleEngineHardCodeSystem.handleResponse(
                    entity,
                    params.apiId,
                    false,
                    validateResult,
                    params.returnValue
                )
                ruleModel?.apply {
                    TMReportCache.addHitReport(params.apiId)
                    TraceBuilderSystem.postInvoke(entity)
                    val traceInfo = entity.lock.read {
                        entity.components[TraceInfo::class] as? TraceInfo
                    }
                    traceInfo?.exceptionName = "SensitiveApiException"
                    // Here the hit is appended to the existing collections. Without a trace,
                    // nothing is added.
                    traceInfo?.startedExtraInfo?.add(
                        TMInjection.gson.toJson(ruleModel)
                    )
                    traceInfo?.warningTypes?.addAll(validateResult.hitRules)

                    NpthReportSystem.reportNpth(entity, false, true)
                }
            }
        }
        // True is returned as soon as the check is queued, before any rule has been evaluated.
        return true
    }
}
