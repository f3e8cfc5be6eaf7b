/*
 * Keeps the process-wide state for resource loading. `init` stores the application and config once
 * and sets up shared preferences. `requestResource` posts a failure to the main thread for an
 * empty id list and otherwise hands the ids to `doResourceRequest`.
 */
package com.bytedance.imc.resource.impl

import android.app.Application
import com.bytedance.imc.resource.config.ResourceConfig
import com.bytedance.imc.resource.impl.event.ResourceAction
import com.bytedance.imc.resource.impl.repository.ResourceCallback
import com.bytedance.imc.resource.impl.repository.doResourceRequest
import com.bytedance.imc.resource.utils.SharePreferencesHelper
import com.bytedance.imc.resource.utils.postInMainThread

object IMCResourceManager {
    var app: Application? = null

    var config: ResourceConfig? = null
    /**
     * Set by the first `init`, so any later `init` returns early and its config and app are
     * ignored.
     */
    private var inited = false

    /**
     * Created on first access, then the same instance serves every caller.
     */
    val resourceAction by lazy {
        ResourceAction.build()
    }

    var isBoe = true
    private fun register(app: Application) {
        this.app = app
        SharePreferencesHelper.initSp(app.baseContext)
    }

    fun init(config: ResourceConfig, app: Application) {
        if (inited) {
            return
        }
        register(app)
        inited = true
        this.config = config
    }

    fun requestResource(ids: List<String>, callBack: ResourceCallback, extraMaps: Map<String, String>) {
        // An empty list never reaches the network, and its failure (code 100001) is posted to the
        // main thread, the thread that successful results also arrive on.
        if (ids.isEmpty()) {
            postInMainThread {
                callBack.onFailed(100001, "资源位id为空")
            }
        } else {
            doResourceRequest(ids, callBack, extraMaps)
        }
    }

    fun updateVersion(version: String) {
        // Rebuilds the config with the new version. If `init` has not run, config is null and
        // stays null.
        val upDateConfig = this.config?.toBuilder()?.setVersion(version)?.build()
        this.config = upDateConfig
    }
}
