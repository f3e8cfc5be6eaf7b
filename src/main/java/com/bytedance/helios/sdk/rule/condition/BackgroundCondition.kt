package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.utils.ActivityTracer

/** `$background`: the app has no started screen when the call happens. */
class BackgroundCondition : ConditionDef {
    override fun name(): String = "background"

    override fun satisfied(privacyEvent: PrivacyEvent, apiInfo: ApiInfo): Boolean {
        val background = !ActivityTracer.isAppForeground()
        if (background) {
            privacyEvent.warningTypes.add(name())
        }
        return background
    }
}
