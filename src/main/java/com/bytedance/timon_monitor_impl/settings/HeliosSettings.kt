/*
 * Holds the Helios SettingsModel built from the "monitor" config. The synchronized lazy INSTANCE
 * loads that config once on construction, and flushHeliosConfig can be called again later to
 * reload it. get returns the loaded model, or a default model built from an empty
 * HeliosSettingsModelV2 when nothing has loaded yet.
 */
package com.bytedance.timon_monitor_impl.settings

import android.util.Log
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.timonlibrary.monitor.settings.HeliosSettingsModelV2
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.config.TMConfigService
import com.google.gson.Gson
import com.google.gson.JsonObject

class HeliosSettings {
    companion object {
        private const val TAG = "HeliosSettings"

        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HeliosSettings()
        }

        val DEFAULT_SETTINGS by lazy {
            HeliosSettingsModelV2().toModelV1()
        }
    }

    private var settingModel: SettingsModel? = null

    /**
     * Falls back to DEFAULT_SETTINGS until updateConfigs has parsed a config successfully.
     */
    private val settings: SettingsModel get() {
        return settingModel ?: DEFAULT_SETTINGS
    }

    init {
        flushHeliosConfig()
    }

    /**
     * A null config leaves the current model unchanged.
     */
    private fun updateConfigs(configJson: JsonObject?) {
        if (configJson == null) return
        try {
            settingModel = Gson().fromJson(
                configJson,
                HeliosSettingsModelV2::class.java
            ).toModelV1()
            TMLogger.d(TAG, "settingmodel:",settings)
        } catch (e: Exception) {
            // Debug builds rethrow parse errors, while other builds log the error and keep the
            // previous model.
            if (TMEnv.DEBUG) throw e
            Log.e(TAG, "updateConfigs: ", e)
        }

    }

    /**
     * If the config is absent, the model stays as it was and is not reset to the default.
     */
    fun flushHeliosConfig() {
        val configJson = TMConfigService.getConfigJson("monitor")
        configJson?.let {
            TMLogger.d(TAG, "helios-config:",it)
            updateConfigs(it)
        }
    }

    fun get(): SettingsModel {
        return settings
    }
}
