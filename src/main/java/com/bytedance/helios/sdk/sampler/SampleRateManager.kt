package com.bytedance.helios.sdk.sampler

import com.bytedance.helios.api.config.SampleRateConfig
import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.utils.GsonUtils
import kotlin.random.Random

/**
 * Decides once per process which apis are monitored: each api is sampled in with its rate from
 * the api overrides, else its resource's, else the default (monitor_normal); nothing while the
 * config switches monitoring off. The decisions can be read back as JSON.
 */
object SampleRateManager {
    private var config = SampleRateConfig()
    private val apiResults = LinkedHashMap<Int, Boolean>()
    private val resourceResults = LinkedHashMap<String, Boolean>()
    var random: Random = Random.Default

    @Synchronized
    fun updateConfig(newConfig: SampleRateConfig?) {
        config = newConfig ?: SampleRateConfig()
        apiResults.clear()
        resourceResults.clear()
    }

    @Synchronized
    fun getConfig(): SampleRateConfig = config

    @JvmStatic
    @Synchronized
    fun isApiSampled(apiId: Int): Boolean {
        if (!config.enableMonitor) return false
        return apiResults.getOrPut(apiId) {
            val apiRate = config.apiHighPriorityConfigs.firstOrNull { it.apiIds.contains(apiId) }?.monitorNormal
            apiRate?.let { sample(it) } ?: isResourceSampled(DetectionManager.getApiConfig(apiId)?.resourceId)
        }
    }

    private fun isResourceSampled(resourceId: String?): Boolean {
        val key = resourceId ?: return sample(config.defaultLowPriorityConfig.monitorNormal)
        return resourceResults.getOrPut(key) {
            val rate = config.resourceMediumPriorityConfigs.firstOrNull { it.resourceId == key }?.monitorNormal
                ?: config.defaultLowPriorityConfig.monitorNormal
            sample(rate)
        }
    }

    private fun sample(rate: Double): Boolean = rate >= 1.0 || (rate > 0.0 && random.nextDouble() < rate)

    @JvmStatic
    @Synchronized
    fun getResourceSampleResult(): String = GsonUtils.toJsonString(resourceResults)

    @JvmStatic
    @Synchronized
    fun getApiSampleResult(): String = GsonUtils.toJsonString(apiResults)
}
