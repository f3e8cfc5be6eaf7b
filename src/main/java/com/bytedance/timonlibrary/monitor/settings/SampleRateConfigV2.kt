/*
 * Holds monitoring sample-rate settings that Gson fills from JSON, mapping each snake_case key
 * onto a field through @SerializedName. Every constructor parameter has a default, so Kotlin also
 * generates a no-argument constructor, and keys missing from the JSON keep the values shown here.
 */
package com.bytedance.timonlibrary.monitor.settings

import androidx.annotation.Keep

import com.bytedance.helios.api.config.DefaultSampleRateConfig
import com.google.gson.annotations.SerializedName

@Keep
data class SampleRateConfigV2(
    @SerializedName("enable_monitor")
    val enableMonitor: Boolean = true,
    @SerializedName("app_ops_config")
    val appOpsConfig: Double = 0.00001,
    @SerializedName("auto_start_config")
    val autoStartConfig: Double = 0.0001,
    @SerializedName("exception_config")
    val exceptionConfig: Double = 0.1,
    @SerializedName("exception_alog_config")
    val exceptionAlogConfig: Double = 0.1,
    @SerializedName("local_apm_config")
    val localAPMConfig: Double = 0.001,

    @SerializedName("default_low_priority_config")
    val defaultLowPriorityConfig: DefaultSampleRateConfig = DefaultSampleRateConfig(),
    @SerializedName("resource_medium_priority_configs")
    val resourceMediumPriorityConfigs: CustomSampleRateConfig = CustomSampleRateConfig(),
    @SerializedName("api_high_priority_configs")
    val apiHighPriorityConfigs: CustomSampleRateConfig = CustomSampleRateConfig()
)
