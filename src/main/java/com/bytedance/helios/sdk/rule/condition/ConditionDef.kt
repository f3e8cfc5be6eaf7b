package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.consumer.PrivacyEvent

/** A `$name` of a rule expression whose truth depends on the event and the ApiInfo in force. */
interface ConditionDef {
    fun name(): String
    fun satisfied(privacyEvent: PrivacyEvent, apiInfo: ApiInfo): Boolean
}
