package com.bytedance.helios.sdk.rule.impl

import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.api.config.SceneRuleInfo
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.rule.RuleChangeObserver

/**
 * The scene rules in force: which apis (ids or resource ids) each rule covers and whether it is
 * switched on. A scene condition holds for an event while its rule is on and covers the event.
 */
object RulesManager : RuleChangeObserver {
    private val rules = HashMap<String, RuleInfo>()
    private val activeRules = HashSet<String>()

    /** Registers a built-in scene rule, on or off as it says. */
    @Synchronized
    fun register(sceneRule: SceneRuleInfo) {
        rules[sceneRule.name] = sceneRule.toRuleInfo()
        if (sceneRule.enabled) activeRules.add(sceneRule.name) else activeRules.remove(sceneRule.name)
    }

    /** Switches a rule by name; one not known yet (a manual rule) is looked up in the settings when checked. */
    @Synchronized
    override fun update(ruleName: String, isLocked: Boolean) {
        Logger.i(TAG, "update ruleName=$ruleName on=$isLocked")
        if (isLocked) activeRules.add(ruleName) else activeRules.remove(ruleName)
    }

    @Synchronized
    override fun update(ruleInfo: RuleInfo) {
        Logger.i(TAG, "update ruleInfo=$ruleInfo")
        rules[ruleInfo.name] = ruleInfo
        if (ruleInfo.apiIds.isNotEmpty() || !ruleInfo.resourceIds.isNullOrEmpty()) {
            activeRules.add(ruleInfo.name)
        } else {
            activeRules.remove(ruleInfo.name)
        }
    }

    /** The rules (here: the named one) that are on and cover the api or its resource. */
    @Synchronized
    fun ruleCheck(apiId: Int, ruleName: String, resourceId: String?): Collection<RuleInfo> {
        if (!activeRules.contains(ruleName)) return emptyList()
        val rule = rules[ruleName]
            ?: HeliosEnvImpl.get().settings.ruleInfoList.firstOrNull { it.name == ruleName }?.also { rules[ruleName] = it }
            ?: return emptyList()
        val covered = rule.apiIds.contains(apiId) ||
                (resourceId != null && rule.resourceIds?.contains(resourceId) == true)
        return if (covered) listOf(rule) else emptyList()
    }

    @Synchronized
    fun isActive(ruleName: String): Boolean = activeRules.contains(ruleName)

    @Synchronized
    fun clear() {
        rules.clear()
        activeRules.clear()
    }

    private const val TAG = "Helios-Rules"
}
