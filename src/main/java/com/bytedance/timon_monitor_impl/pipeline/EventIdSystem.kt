/*
 * Gives each entity an event id. Each hook adds an EventIdComponent holding a random UUID with its
 * dashes removed, which is 32 hex characters, but only when none is present. An id set in
 * preInvoke is therefore kept through postInvoke. Both hooks return true.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timon_monitor_api.pipeline.EventIdComponent
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import java.util.UUID
import kotlin.concurrent.read

object EventIdSystem : TimonSystem {
    override fun name(): String {
        return "EventId"
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val eventId = entity.lock.read { entity.components[EventIdComponent::class] as? EventIdComponent }
        if (eventId == null) {
            entity.assignComponent(
                EventIdComponent(
                    UUID.randomUUID().toString().replace("-", "")
                )
            )
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val eventId = entity.lock.read { entity.components[EventIdComponent::class] as? EventIdComponent }
        if (eventId == null) {
            entity.assignComponent(
                EventIdComponent(
                    UUID.randomUUID().toString().replace("-", "")
                )
            )
        }
        return true
    }
}
