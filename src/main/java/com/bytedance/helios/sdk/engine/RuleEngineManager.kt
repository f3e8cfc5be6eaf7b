package com.bytedance.helios.sdk.engine

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IEngineManager

/**
 * The rule engines registered with the SDK, by name. An event matches when any engine's rules
 * match; block mode stops at the first engine that blocked it.
 */
object RuleEngineManager {
    private val engines = LinkedHashMap<String, List<IEngineManager>>()

    @JvmStatic
    @Synchronized
    fun register(name: String, vararg managers: IEngineManager) {
        engines[name] = (engines[name] ?: listOf()) + managers.filter { m -> engines[name]?.contains(m) != true }
    }

    @Synchronized
    fun engineManagers(): List<IEngineManager> = engines.values.flatten()

    @JvmStatic
    fun onNewSettings(settings: SettingsModel) {
        engineManagers().forEach { it.onNewSettings(settings) }
    }

    @JvmStatic
    fun validateRules(event: PrivacyEvent, isBlock: Boolean): Boolean {
        var hit = false
        for (manager in engineManagers()) {
            if (manager.validateRules(event, isBlock)) {
                hit = true
                if (isBlock) break
            }
        }
        return hit
    }
}
