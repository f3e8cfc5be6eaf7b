package com.bytedance.imc.resource

import android.app.Application
import com.bytedance.imc.resource.config.ResourceConfig
import com.bytedance.imc.resource.impl.IMCResourceManager
import com.bytedance.imc.resource.impl.event.ResourceAction
import com.bytedance.imc.resource.impl.repository.ResourceCallback

/** Entry of the resource-slot SDK. */
object IMCResourceSDK {
    fun init(config: ResourceConfig, app: Application) {
        IMCResourceManager.init(config, app)
    }

    @JvmOverloads
    fun requestResource(ids: List<String>, callback: ResourceCallback, extraMaps: Map<String, String> = emptyMap()) {
        IMCResourceManager.requestResource(ids, callback, extraMaps)
    }

    val resourceAction: ResourceAction
        get() = IMCResourceManager.resourceAction

    /** Sends requests to the test (BOE) host when true, else to the release host. */
    fun changeBoe(isBoe: Boolean) {
        IMCResourceManager.isBoe = isBoe
    }

    fun isBoe(): Boolean = IMCResourceManager.isBoe
}
