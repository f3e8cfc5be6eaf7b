/*
 * Supplies VesselManager's initialization inputs: the application context, the app info map and
 * executor given at construction, and a monitor type map.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import android.content.Context

import com.bytedance.flutter.vessel.VesselManager

import java.util.HashMap
import java.util.concurrent.ExecutorService

class VesselInitParams(appInfoMap: MutableMap<String, String>, executor: ExecutorService) : VesselManager.InitParamsGetter() {
    private var appInfoMap: MutableMap<String, String>? = null
    private val executor: ExecutorService

    init {
        this.appInfoMap = appInfoMap
        this.executor = executor
    }

    override fun context(): Context {
        return AppContextHolder.sApplication
    }

    override fun appInfo(): MutableMap<String, String>? {
        return appInfoMap
    }

    override fun threadPoolGetter(): VesselManager.IThreadPoolGetter? {
        // A new getter is created on each call, and every one wraps the same executor.
        return VesselThreadPoolGetter(executor)
    }

    override fun monitorType(): MutableMap<String, Int> {
        // A fresh map with the single entry "24" -> 1 is built on each call.
        return HashMap<String, Int>().apply { this["24"] = 1 }
    }
}
