package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.rule.condition.FrequencyCondition
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/** Counts each call before it runs, for the `$frequency` rule condition. */
@ComponentDeps(required = [PrivacyEvent::class])
class FrequencySystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        val event = entity.getComponent<PrivacyEvent>()
        FrequencyCondition.record(event.eventId, event.startedTime)
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "FrequencySystem"
    }
}
