package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.rule.impl.RulesManager

/**
 * A condition that is satisfied when the scene rule check matches the privacy event.
 *
 * @property ruleName name of scene rule
 */
class SceneCondition(private val ruleName: String) : ConditionDef {
    override fun name(): String {
        return ruleName
    }

    override fun satisfied(
        privacyEvent: PrivacyEvent,
        apiInfo: ApiInfo
    ): Boolean {
        // The condition holds when the rule check returns any match for this event ID and
        // resource.
        val result = RulesManager.ruleCheck(
            privacyEvent.eventId,
            ruleName,
            privacyEvent.resourceId
        ).isNotEmpty()
        if (result) {
            // A match also changes the event by adding the rule name to its warning types.
            privacyEvent.warningTypes.add(name()) // Record Warning
            Logger.i(
                "Helios-Control-Api",
                "SceneCondition ruleName=$ruleName id=${privacyEvent.eventId} " +
                        "startedTime=${privacyEvent.startedTime}"
            )
        }
        return result
    }
}
