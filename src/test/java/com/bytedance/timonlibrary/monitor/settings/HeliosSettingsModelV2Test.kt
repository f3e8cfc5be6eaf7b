package com.bytedance.timonlibrary.monitor.settings

import com.bytedance.helios.api.config.ApiSampleRateConfig
import com.bytedance.helios.api.config.ResourceSampleRateConfig
import com.bytedance.timonbase.TMInjection
import org.junit.Assert.assertEquals
import org.junit.Test

class HeliosSettingsModelV2Test {

    @Test
    fun theParsedSampleRatesReachTheModelTheSdkReads() {
        val model = TMInjection.gson.fromJson("""{"version": "v2", "enabled": true, "sample_rate_config": {
            "exception_config": 0.5,
            "api_high_priority_configs": {"monitor_normal": {"102": 0.3, "abc": 1.0}, "monitor_error": {"102": 0.6},
                "intercept_error": {"102": 0.9}},
            "resource_medium_priority_configs": {"monitor_normal": {"clipboard": 0.2}, "monitor_error": {"clipboard": 0.4},
                "intercept_error": {"clipboard": 0.8}}}}""", HeliosSettingsModelV2::class.java)

        val v1 = model.toModelV1()

        assertEquals("v2", v1.version)
        assertEquals(0.5, v1.sampleRateConfig.exceptionConfig, 0.0)
        assertEquals(listOf(ApiSampleRateConfig(listOf(102), 0.3, 0.6, 0.9)), v1.sampleRateConfig.apiHighPriorityConfigs)
        assertEquals(listOf(ResourceSampleRateConfig("clipboard", 0.2, 0.4, 0.8)), v1.sampleRateConfig.resourceMediumPriorityConfigs)
    }
}
