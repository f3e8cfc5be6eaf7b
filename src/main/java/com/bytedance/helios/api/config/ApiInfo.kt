package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The control entries for a group of apis (by id or by resource id): block and monitor
 * ControlConfigs, the value a blocked call returns, and a frequency limit.
 */
@Keep
data class ApiInfo(
    @SerializedName("api_ids")
    val apiIds: List<Int> = listOf(),
    @SerializedName("resource_ids")
    val resourceIds: List<String> = listOf(),
    @SerializedName("frequency_config")
    val frequencyConfig: FrequencyConfig? = null,
    @SerializedName("return_config")
    val returnConfig: ReturnConfig? = null,
    @SerializedName("block_configs")
    val blockConfigs: List<ControlConfig> = listOf(),
    @SerializedName("monitor_configs")
    val monitorConfigs: List<ControlConfig> = listOf()
) {
    /** Java shape of the default-argument constructor (bit n = parameter n takes its default). */
    constructor(
        apiIds: List<Int>?,
        resourceIds: List<String>?,
        frequencyConfig: FrequencyConfig?,
        returnConfig: ReturnConfig?,
        blockConfigs: List<ControlConfig>?,
        monitorConfigs: List<ControlConfig>?,
        @Suppress("UNUSED_PARAMETER") mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        apiIds ?: listOf(), resourceIds ?: listOf(), frequencyConfig, returnConfig,
        blockConfigs ?: listOf(), monitorConfigs ?: listOf()
    )
}
