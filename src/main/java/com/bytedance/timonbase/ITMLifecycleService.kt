package com.bytedance.timonbase

import android.app.Application
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.utils.EnumUtils

/**
 * A part of the SDK that TimonSdk.init starts: it finds the implementations, keeps those whose
 * [enable] is true and starts them in [priority] order.
 */
interface ITMLifecycleService {
    /** The settings key whose JSON configures this service. */
    fun configKey(): String

    /** On unless the service's config says "enable": false. */
    fun enable(): Boolean =
        TMConfigService.getConfigJson(configKey())?.get("enable")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true

    fun priority(): EnumUtils.Priority = EnumUtils.Priority.NORMAL

    fun type(): EnumUtils.WorkType = defaultWorkType()

    fun defaultWorkType(): EnumUtils.WorkType = EnumUtils.WorkType.MAIN

    fun init(appId: Int, channelId: String, deviceIdGetter: () -> String?, context: Application, extra: TMInitialExtra?)

    /** Called instead of [init] when delayed init is on. */
    fun delayAsyncInit() {}

    fun updateInitConfig() {}

    fun onConfigUpdate()

    fun release()
}
