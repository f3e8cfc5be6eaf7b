/*
 * Gson model of one rule-engine run: its input factors, the state factors it used, and its output,
 * which is set after construction.
 */
package com.bytedance.timon_monitor_impl.call.stastics

import com.google.gson.annotations.SerializedName as JsonFieldAlias

data class EngineData(
    @JsonFieldAlias("input")
    val input: Map<String, Any?>?,
    @JsonFieldAlias("used_state_params")
    val used_state_params: Map<String, Any?>?,
    @JsonFieldAlias("output")
    var output: EngineOutputData? = null
)
