package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * What a FrequencyConfig covers (the test tool imports it under this short name): the api ids
 * counted, the api ids left out, and the resource ids counted.
 */
@Keep
data class g_2(
    @SerializedName("api_ids")
    val apiIds: List<Int> = listOf(),
    @SerializedName("exclude_api_ids")
    val excludeApiIds: List<Int> = listOf(),
    @SerializedName("resource_ids")
    val resourceIds: List<String> = listOf()
)
