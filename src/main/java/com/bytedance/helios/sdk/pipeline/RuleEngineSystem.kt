/*
 * Marks a sensitive API call as intercepted before it runs and attaches a synthetic trace after it
 * runs. preInvoke asks RuleEngineManager to validate rules for the PrivacyEvent. On a match it
 * rewrites the event type, copies the intercept result into startedExtraInfo, and assigns
 * ApiTraceInfo and ApiCallResult components to the entity. postInvoke always assigns an
 * ApiTraceInfo whose message names the detector's resourceName and the event name.
 */
package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.api.pipeline.ApiTraceInfo
import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.engine.RuleEngineManager
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [PrivacyEvent::class])
class RuleEngineSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        val validateResult = RuleEngineManager.validateRules(event, true)
        // Intercepts when the rules match or when controlExtra already carries a non-empty action
        // list; for example, validateRules returning false with action set to a one-element list
        // still intercepts.
        if (validateResult || ((event.controlExtra.extra["action"] as? List<*>)?.isNotEmpty() == true)) {
            event.eventType = "SensitiveApiInterceptException"
            event.controlExtra.interceptResult?.second?.toString()?.let {
                event.startedExtraInfo["returnResult"] = it
            }
            event.controlExtra.returnType?.let {
                event.startedExtraInfo["returnType"] = it
            }
            entity.assignComponent(ApiTraceInfo(Throwable("SensitiveApiInterceptException")))
            entity.assignComponent(ApiCallResult(event.controlExtra.interceptResult.first as Boolean, event.controlExtra.interceptResult.second))
            return true
        }
        return false
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        val handler = DetectionManager.getActionDetector(
            event.eventId
        )
        // The message reads, for example, Res.open SensitiveApiException when resourceName is Res
        // and eventName is open.
        entity.assignComponent(
            ApiTraceInfo(
                Throwable(
                    "${handler.getApiConfig(event.eventId).resourceName}.${event.eventName} SensitiveApiException"
                )
            )
        )

        return true
    }

    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "RuleEngineSystem"
    }
}
