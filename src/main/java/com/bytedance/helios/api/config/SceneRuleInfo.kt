package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A built-in scene rule: the api ids blocked and monitored while the scene is on, whether it is
 * on from the start, and ApiInfos whose expressions may say "$#rule_name" for the scene's name.
 */
@Keep
data class SceneRuleInfo(
    @SerializedName("rule_name")
    val ruleName: String = "",
    @SerializedName("block_apis")
    val blockApis: List<Int>? = null,
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("monitor_apis")
    val monitorApis: List<Int>? = null,
    @SerializedName("api_infos")
    val apiInfos: List<ApiInfo>? = null
) {
    /** Java shape of the default-argument constructor: bit 2 = enabled, bit 4 = apiInfos. */
    constructor(
        ruleName: String,
        blockApis: List<Int>?,
        enabled: Boolean,
        monitorApis: List<Int>?,
        apiInfos: List<ApiInfo>?,
        mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        ruleName, blockApis, if (mask and 4 != 0) false else enabled, monitorApis,
        if (mask and 16 != 0) null else apiInfos
    )

    constructor(
        ruleName: String,
        blockApis: List<Int>?,
        enabled: Boolean,
        monitorApis: List<Int>?,
        apiInfos: List<ApiInfo>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(ruleName, blockApis, enabled, monitorApis, apiInfos)

    val name: String get() = ruleName

    /** Every api id this rule names, blocked or monitored. */
    val apiIds: List<Int> get() = (blockApis ?: listOf()) + (monitorApis ?: listOf())

    fun toRuleInfo(): RuleInfo = RuleInfo(ruleName, "auto", apiIds)
}
