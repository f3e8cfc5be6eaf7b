package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Frequency rule: more than `maxCount` calls of the covered apis within `duration` ms count as
 * frequent; `sampleCount` is how many call times are kept beyond that.
 */
@Keep
data class FrequencyConfig(
    @SerializedName("max_count")
    val maxCount: Int = 0,
    @SerializedName("duration")
    val duration: Long = 0L,
    @SerializedName("sample_count")
    val sampleCount: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("target")
    val target: g_2? = null
)
