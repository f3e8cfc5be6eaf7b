package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Sample rates (0..1): whole-monitor switch, per-kind rates, the default for every api, and
 * overrides per resource and per api id.
 */
@Keep
data class SampleRateConfig(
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
    val resourceMediumPriorityConfigs: List<ResourceSampleRateConfig> = listOf(),
    @SerializedName("api_high_priority_configs")
    val apiHighPriorityConfigs: List<ApiSampleRateConfig> = listOf()
)

@Keep
data class DefaultSampleRateConfig(
    @SerializedName("monitor_normal")
    val monitorNormal: Double = 1.0,
    @SerializedName("monitor_error")
    val monitorError: Double = 1.0,
    @SerializedName("intercept_error")
    val interceptError: Double = 1.0
)

@Keep
data class ResourceSampleRateConfig(
    @SerializedName("resource_id")
    val resourceId: String = "",
    @SerializedName("monitor_normal")
    val monitorNormal: Double = 1.0,
    @SerializedName("monitor_error")
    val monitorError: Double = 1.0,
    @SerializedName("intercept_error")
    val interceptError: Double = 1.0
)

@Keep
data class ApiSampleRateConfig(
    @SerializedName("api_ids")
    val apiIds: List<Int> = listOf(),
    @SerializedName("monitor_normal")
    val monitorNormal: Double = 1.0,
    @SerializedName("monitor_error")
    val monitorError: Double = 1.0,
    @SerializedName("intercept_error")
    val interceptError: Double = 1.0
)
