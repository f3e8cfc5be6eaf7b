/*
 * Gson model of a rule-engine result: the scene name, a code that defaults to 0, the hit strategy
 * names and the hit rules.
 */
package com.bytedance.timon_monitor_impl.call.stastics

import com.google.gson.annotations.SerializedName as JsonFieldAlias

data class EngineOutputData(
    @JsonFieldAlias("scene")
    val scene: String,
    @JsonFieldAlias("code")
    val code: Int = 0,
    @JsonFieldAlias("strategies")
    val strategies: List<String>?,
    @JsonFieldAlias("hit_rules")
    var hit_rules: List<EngineRuleModel>?
)
