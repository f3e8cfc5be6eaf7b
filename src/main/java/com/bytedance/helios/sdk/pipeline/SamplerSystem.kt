/*
 * Lets every event through before the call and decides after the call whether the PrivacyEvent
 * continues, by asking EventProcessEntrance whether its eventId is enabled.
 */
package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.EventProcessEntrance
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [PrivacyEvent::class])
class SamplerSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        // No sampling happens before the call; the decision waits for postInvoke.
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }
        return EventProcessEntrance.isEnabled(event.eventId)
    }

    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "SamplerSystem"
    }
}
