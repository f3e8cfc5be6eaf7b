package com.bytedance.helios.tools.skyeye.ui.model

import com.bytedance.helios.api.config.SampleRateConfig
import com.bytedance.helios.sdk.sampler.SampleRateManager

/**
 * The sample-rate config that the sampler screen shows and pushes: the SDK's own, or one typed in
 * on the screen (custom). A reset goes back to the config that was in force before the first
 * custom one.
 */
object SamplerConfigHolder {
    private var current: SampleRateConfig? = null
    private var original: SampleRateConfig? = null

    @JvmStatic
    fun getConfig(): SampleRateConfig = current ?: SampleRateManager.getConfig()

    @JvmStatic
    fun isCustomConfig(): Boolean = original != null

    @JvmStatic
    fun setCustomConfig(config: SampleRateConfig) {
        if (original == null) original = SampleRateManager.getConfig()
        current = config
    }

    @JvmStatic
    fun resetConfig() {
        current = original
        original = null
    }
}
