/*
 * Copies the throwable from the entity's ApiTraceInfo component, such as one assigned by
 * RuleEngineSystem, onto the PrivacyEvent. preInvoke only copies it. postInvoke first looks up the
 * event's action detector and API config and adds a stack element describing the API to that
 * throwable. It then copies the throwable and, for one-shot detectors, takes eventSubType from the
 * permissionType extra.
 */
package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiTraceInfo
import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.detector.ActionDetector
import com.bytedance.helios.sdk.detector.OneshotActionDetector
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [PrivacyEvent::class, ApiTraceInfo::class])
class TraceAssignerSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        val throwableInfo = entity.lock.readLock().withLock {
            entity.components[ApiTraceInfo::class] as ApiTraceInfo
        }

        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        event.throwable = throwableInfo.throwable
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        val throwableInfo = entity.lock.readLock().withLock {
            entity.components[ApiTraceInfo::class] as ApiTraceInfo
        }

        val handler = DetectionManager.getActionDetector(
            event.eventId
        )

        val apiConfig = handler.getApiConfig(event.eventId)

        // assign trace
        ActionDetector.addStackTraceElement(
            throwableInfo.throwable,
            handler.javaClass.canonicalName,
            event.eventName,
            "${apiConfig.resourceName}.kt",
            0
        )

        event.throwable = throwableInfo.throwable

        // Only OneshotActionDetector handlers take the subtype, and the stored extra is cast to
        // String.
        if(handler is OneshotActionDetector && event.controlExtra.extra.containsKey("permissionType")) {
            // set permission type
            event.eventSubType = event.controlExtra.extra.get(
                "permissionType"
            ) as String
        }

        return true
    }

    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "TraceAssignerSystem"
    }
}
