package com.bytedance.helios.sdk.rule

import com.bytedance.helios.api.config.RuleInfo

/** Told by RuleChangeSubject when a scene rule is switched or replaced. */
interface RuleChangeObserver {
    /** The named rule is switched on (true) or off. */
    fun update(ruleName: String, isLocked: Boolean)

    /** The rule now covers the given apis; a rule covering none is off. */
    fun update(ruleInfo: RuleInfo)
}
