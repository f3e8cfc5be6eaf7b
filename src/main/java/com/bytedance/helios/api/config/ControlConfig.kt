package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One monitor or block entry of an ApiInfo. `statement` is the effect expression (does the entry
 * apply at all, e.g. `$region out ["id"]`), `public_parameters` the condition expression (e.g.
 * `$background || $frequency`); a blank expression always holds.
 */
@Keep
data class ControlConfig(
    @SerializedName("monitor_name")
    val monitorName: String? = null,
    @SerializedName("statement")
    val statement: String? = null,
    @SerializedName("public_parameters")
    val public_parameters: String? = null,
    @SerializedName("permissions")
    val permissions: Map<String, String>? = null,
    @SerializedName("is_main_process")
    val is_main_process: Boolean? = null,
    @SerializedName("is_main_thread")
    val is_main_thread: Boolean? = null
) {
    /** Java shape of the default-argument constructor (bit n = parameter n takes its default). */
    constructor(
        monitorName: String?,
        statement: String?,
        public_parameters: String?,
        permissions: Map<String, String>?,
        is_main_process: Boolean?,
        is_main_thread: Boolean?,
        @Suppress("UNUSED_PARAMETER") mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(monitorName, statement, public_parameters, permissions, is_main_process, is_main_thread)

    val effectExpression: String get() = statement ?: ""

    val conditionExpression: String get() = public_parameters ?: ""
}
