package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A scene rule as settings and the test tool send it: its name, how it is registered ("auto" rules
 * are switched on when settings arrive, "manual" ones only when notified), and the api ids and
 * resource ids it covers.
 */
@Keep
data class RuleInfo(
    @SerializedName("rule_name")
    val ruleName: String = "",
    @SerializedName("register_type")
    val registerType: String = "auto",
    @SerializedName("api_ids")
    val apiIds: List<Int> = listOf(),
    @SerializedName("resource_ids")
    val resourceIds: List<String>? = null
) {
    /**
     * Java callers use the shape of Kotlin's default-argument constructor: (…, mask, marker);
     * bit 3 of the mask asks for the default resourceIds.
     */
    constructor(
        ruleName: String,
        registerType: String,
        apiIds: List<Int>,
        resourceIds: List<String>?,
        mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(ruleName, registerType, apiIds, if (mask and 8 != 0) null else resourceIds)

    val name: String get() = ruleName
}
