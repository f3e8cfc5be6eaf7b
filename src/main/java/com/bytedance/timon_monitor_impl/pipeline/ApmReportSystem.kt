/*
 * Measures how long an entity's pipeline stages took and reports its ApmParams as the
 * timon_pipeline_apm app-log event twice per call, once from preInvoke and once from postInvoke.
 * Timings come from start timestamps that other code stores in ApmParams under
 * pipeline_pre_start_time and pipeline_post_start_time. The post report is sent from a task posted
 * to the MonitorThread handler. That task first checks whether the PrivacyEvent hit any rule and
 * adds scene flags. The same ApmParams object is shared with that task.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.scene.ScenesDetector

@ComponentDeps(required = [ApmParams::class])
class ApmReportSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        val apmParams = entity.lock.read {
            entity.components[ApmParams::class] as ApmParams
        }
        val preStartTime = apmParams.optLong("pipeline_pre_start_time")
        // A start time of 0 or less means none was recorded, so no cost is written.
        if (preStartTime > 0) {
            // Converts nanoseconds to microseconds by integer division: a 2,500,400 ns gap stores
            // 2500.
            apmParams.put(KEY_PRE_COST, (System.nanoTime() - preStartTime) / 1000)
        }
        // method_name tells the two reports of the same event apart.
        apmParams.put(KEY_METHOD_NAME, "preInvoke")
        TMDataCollector.reportAppLog(EVENT_NAME, apmParams, false)
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val apmParams = entity.lock.read {
            entity.components[ApmParams::class] as ApmParams
        }
        apmParams.put(KEY_METHOD_NAME, "postInvoke")
        val postStartTime = apmParams.optLong("pipeline_post_start_time")
        if (postStartTime > 0) {
            apmParams.put(KEY_POST_COST, (System.nanoTime() - postStartTime) / 1000)
        }
        val preStartTime = apmParams.optLong("pipeline_pre_start_time")
        if (preStartTime > 0) {
            // Total cost runs from the pre-stage start to now, so it covers both stages and
            // whatever ran between them.
            apmParams.put(KEY_TOTAL_COST, (System.nanoTime() - preStartTime) / 1000)
        }

        // The rule check, scene flags and report run later on the monitor thread, so postInvoke
        // returns without waiting for them. method_name and the costs are already set by then.
        MonitorThread.getHandler().post {
            val privacyEvent = entity.lock.read {
                entity.components[PrivacyEvent::class] as? PrivacyEvent
            }
            // PrivacyEvent is optional here. A missing event, a null controlExtra or ruleModels,
            // or an empty list all give hit_report 0 and skip the scene flags.
            val isHitReport = privacyEvent?.controlExtra?.ruleModels?.isNotEmpty() == true
            apmParams.put("hit_report", if (isHitReport) 1 else 0)
            if (isHitReport) {
                apmParams.put("is_agreed_privacy", if (ScenesDetector.isAgreedPrivacy()) 1 else 0)
                apmParams.put("is_background", if (ScenesDetector.isAppBackground()) 1 else 0)
                apmParams.put("is_basic_mode", if (ScenesDetector.isBasicMode()) 1 else 0)
                apmParams.put("is_teen_mode", if (ScenesDetector.isTeenMode()) 1 else 0)
            }
            TMDataCollector.reportAppLog(EVENT_NAME, apmParams, false)
        }
        return true
    }

    override fun name(): String {
        return NAME
    }


    private inline fun <R> java.util.concurrent.locks.ReentrantReadWriteLock.read(action: () -> R): R {
        val lock = readLock()
        lock.lock()
        try {
            return action()
        } finally {
            lock.unlock()
        }
    }

    companion object {
        const val NAME = "ApmReportSystem"
        private const val KEY_PRE_COST = "pre_invoke_cost"
        private const val KEY_POST_COST = "post_invoke_cost"
        private const val KEY_TOTAL_COST = "total_cost"
        private const val KEY_METHOD_NAME = "method_name"
        private const val EVENT_NAME = "timon_pipeline_apm"
    }
}
