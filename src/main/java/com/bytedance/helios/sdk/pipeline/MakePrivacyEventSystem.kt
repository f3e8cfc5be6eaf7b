package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/**
 * Turns the hooked call into the PrivacyEvent that the later systems read (kept when the entity
 * has one already), with the call's arguments, return type, parameter units and the detector's facts.
 */
@ComponentDeps(required = [ApiCallInfo::class])
class MakePrivacyEventSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean = makeEvent(entity)

    override fun postInvoke(entity: TimonEntity): Boolean = makeEvent(entity)

    private fun makeEvent(entity: TimonEntity): Boolean {
        if (entity.getComponentOrNull<PrivacyEvent>() != null) return true
        val info = entity.getComponent<ApiCallInfo>()
        val event = PrivacyEvent(
            eventId = info.id, className = info.className?.replace('/', '.') ?: "", memberName = info.memberName ?: "",
            resourceId = DetectionManager.getApiConfig(info.id)?.resourceId, isReflection = info.isReflect,
            eventCallThrowable = Throwable()
        )
        event.controlExtra.parameters = info.parameters
        event.controlExtra.returnType = info.returnType?.takeIf { it.isNotEmpty() }
        // The host's parameter checkers for this api add their parameter units (matrix factors).
        HeliosEnvImpl.get().parameterCheckers.filter { info.id in it.interestedApiIds() }.forEach { it.extraInfoMap(event) }
        DetectionManager.getActionDetector(info.id).onAction(event)
        entity.assignComponent(event)
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "MakePrivacyEvent"
    }
}
