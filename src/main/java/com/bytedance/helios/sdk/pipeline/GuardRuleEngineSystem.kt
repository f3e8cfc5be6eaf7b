package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.engine.RuleEngineManager
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/** Runs the monitor (non-blocking) rules on a reported event: hits mark its warning types. */
@ComponentDeps(required = [PrivacyEvent::class])
class GuardRuleEngineSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean = guard(entity)

    override fun postInvoke(entity: TimonEntity): Boolean = guard(entity)

    private fun guard(entity: TimonEntity): Boolean {
        val event = entity.getComponent<PrivacyEvent>()
        if (event.eventType != PrivacyEvent.TYPE_INTERCEPT) {
            RuleEngineManager.validateRules(event, false)
        }
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "GuardRuleEngineSystem"
    }
}
