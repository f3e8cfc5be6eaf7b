package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon_monitor_api.pipeline.RuleValidateParams
import com.bytedance.timon_monitor_api.pipeline.TraceInfo

import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.detector.ActionDetector
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.util.StackTraceUtils

import kotlin.concurrent.read

@ComponentDeps(required = [TraceInfo::class, RuleValidateParams::class])
object TraceBuilderSystem : TimonSystem {

    const val NAME = "TraceBuilderSystem"

    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        entity.run {
            val traceInfo = lock.read { components[TraceInfo::class] as TraceInfo }
            val removedHeliosDetectorThrowable = StackTraceUtils.getAndRemoveSelfStack(traceInfo.throwable)
            traceInfo.throwable = removedHeliosDetectorThrowable
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        entity.run {
            val ruleParams = lock.read { components[RuleValidateParams::class] as RuleValidateParams }
            val trace = lock.read { components[TraceInfo::class] as TraceInfo }
            // The detector and its config are looked up by the apiId from RuleValidateParams, so
            // the non-nullable casts above require both components to be present.
            val actionDetector = DetectionManager.getActionDetector(ruleParams.apiId)
            val config = actionDetector.getApiConfig(ruleParams.apiId)
            ActionDetector.addStackTraceElement(
                trace.throwable,
                actionDetector.javaClass.canonicalName,
                trace.pnsName,
                config.resourceName + ".kt",
                0
            )
            val removedHeliosDetectorThrowable = StackTraceUtils.getAndRemoveSelfStack(trace.throwable)
            trace.throwable = removedHeliosDetectorThrowable
        }
        return true
    }
}
