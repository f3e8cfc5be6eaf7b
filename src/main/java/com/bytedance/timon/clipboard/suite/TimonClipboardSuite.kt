package com.bytedance.timon.clipboard.suite

import android.app.Application
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_api.IMonitorBusinessService
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.service.TimonServiceLocator
import com.bytedance.timonsdk.TimonSettings
import com.google.gson.JsonObject
import kotlin.concurrent.read

/**
 * Clipboard control: while the host's toggle referee says on, a clipboard read is answered empty
 * when the "clipboard" config (else the host's default config) disables the reading certificate's
 * unit: its own "unit_disable", else the top-level one, is not 0.
 */
object TimonClipboardSuite {
    const val CONFIG_KEY = "clipboard"

    /** getPrimaryClip, getText, hasPrimaryClip, hasText. */
    private val READ_API_IDS = setOf(101803, 101804, 101805, 101806)

    private var toggleReferee: () -> Boolean = { false }
    private var defaultConfigProvider: () -> JsonObject? = { null }

    @Volatile
    private var initialed = false

    fun registerClipboardToggleReferee(referee: () -> Boolean) {
        toggleReferee = referee
    }

    fun registerDefaultConfigProvider(provider: () -> JsonObject?) {
        defaultConfigProvider = provider
    }

    @Synchronized
    fun init(application: Application?) {
        if (initialed) return
        initialed = true
        TimonServiceLocator.get().getService(IMonitorBusinessService::class.java)
            ?.addPipelineSystem { it.addSystem(ClipboardGuardSystem, "MakePrivacyEvent") }
    }

    /** Whether code holding [cert] may read the clipboard now. */
    fun isReadAllowed(cert: String?): Boolean {
        if (!TimonSettings.isEnabled() || !toggleReferee()) return true
        val config = TMConfigService.getConfigJson(CONFIG_KEY) ?: defaultConfigProvider() ?: return true
        val unit = cert?.let { config.get(it) }?.takeIf { it.isJsonObject }?.asJsonObject
        val disable = (unit?.get("unit_disable") ?: config.get("unit_disable"))
            ?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        return disable == 0
    }

    private object ClipboardGuardSystem : TimonSystem {
        override fun name(): String = "ClipboardGuardSystem"

        override fun preInvoke(entity: TimonEntity): Boolean {
            val event = entity.lock.read { entity.components[PrivacyEvent::class] as? PrivacyEvent } ?: return true
            if (event.eventId !in READ_API_IDS || isReadAllowed(event.bpeaInfo?.certToken)) return true
            val empty: Any? = if (event.eventId == 101805 || event.eventId == 101806) false else null
            entity.assignComponent(ApiCallResult(true, empty))
            return false
        }
    }
}
