/*
 * Gson model of one hit rule: its key, and a config map serialized under "conf" that is empty by
 * default.
 */
package com.bytedance.timon_monitor_impl.call.stastics

import com.google.gson.annotations.SerializedName as JsonFieldAlias

data class EngineRuleModel(
    @JsonFieldAlias("key")
    val key: String,
    @JsonFieldAlias("conf")
    val config: Map<String, Any> = LinkedHashMap()
)
