package com.ss.android.init.tasks

import app.AppContextHolder
import com.bytedance.crash.CrashType
import com.bytedance.crash.Npth
import com.bytedance.mpaas.app.AppInfoProvider
import hooks.HookRegistry
import locator.ServiceLocator
import log.Logger
import scheduler.Task
import services.Services

/**
 * description: 崩溃统计初始化
 *
 **/
class NpthInitTask : Task() {

    private fun init() {
        val appInfoProvider = ServiceLocator.getService(AppInfoProvider::class.java)
        Npth.setCurProcessName(AppContextHolder.sProcessName)
        Npth.init(AppContextHolder.sApplication, NpthCommonParams(appInfoProvider),
                !Services.isDebugMode(AppContextHolder.sApplication), true, true)
        Npth.registerCrashCallback({ _, message, _ ->
            Logger.error("mPaaSInit", "crash :${message}")
        }, CrashType.ALL)
    }

    override fun run() {
        Logger.info("mPaaSInit", "begin NpthInitTask")
        val npthRootHook = Services.getService<NpthInitTaskHook>(NpthInitTaskHook::class.java)
        npthRootHook?.before()
        // Init is skipped when hook() returns true; before() and after() still run whenever a hook
        // exists.
        if (npthRootHook == null || !npthRootHook.hook()) {
            init()
        }
        npthRootHook?.after()
        if (npthRootHook != null) {
            // The hook is unregistered only when one was found.
            HookRegistry.unregister(NpthInitTaskHook::class.java.name)
        }
        Logger.info("mPaaSInit", "end NpthInitTask")
    }
}
