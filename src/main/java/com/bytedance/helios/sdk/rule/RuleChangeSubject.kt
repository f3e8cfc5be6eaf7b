/*
 * Forwards rule lock changes and rule info updates to a fixed observer list holding only
 * RulesManager; both overloads are static for Java callers.
 */
package com.bytedance.helios.sdk.rule

import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.sdk.rule.impl.RulesManager

object RuleChangeSubject {
    private val observerList = listOf<RuleChangeObserver>(RulesManager)

    @JvmStatic
    fun notify(ruleName: String, isLocked: Boolean) {
        observerList.forEach { it.update(ruleName, isLocked) }
    }

    @JvmStatic
    fun notify(ruleInfo: RuleInfo) {
        observerList.forEach { it.update(ruleInfo) }
    }
}
