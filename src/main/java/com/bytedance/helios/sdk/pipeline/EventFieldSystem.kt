package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/** Adds the app's state at the call to a reported event: foreground or not, and the top screen. */
@ComponentDeps(required = [PrivacyEvent::class])
class EventFieldSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean = fill(entity)

    override fun postInvoke(entity: TimonEntity): Boolean = fill(entity)

    private fun fill(entity: TimonEntity): Boolean {
        val event = entity.getComponent<PrivacyEvent>()
        event.startedExtraInfo["isBackground"] = !ActivityTracer.isAppForeground()
        ActivityTracer.getTopActivity()?.let { event.startedExtraInfo["topActivity"] = it.javaClass.name }
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "EventFieldSystem"
    }
}
