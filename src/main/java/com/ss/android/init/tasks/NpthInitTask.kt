/*
 * Starts crash collection at start-up. run calls an optional hook before and after. When the
 * hook's hook() returns true, the default init is skipped, and the hook is unregistered at the
 * end. init sets the process name, starts Npth with NpthCommonParams, and logs the message of
 * every crash type.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.crash.CrashType
import com.bytedance.crash.Npth
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.hook.HookRegistry
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.common.utility.Logger
import com.bytedance.lego.init.InitTask

/**
 * description: 崩溃统计初始化
 *
 **/
class NpthInitTask : InitTask() {

    private fun init() {
        val appInfoProvider = ServiceManager.getService(AppInfoProvider::class.java)
        Npth.setCurProcessName(AppContextHolder.sProcessName)
        // The third argument is the negation of debug mode, so it is true only when the app is not
        // in debug mode.
        Npth.init(AppContextHolder.sApplication, NpthCommonParams(appInfoProvider),
                !ServiceManager.isDebugMode(AppContextHolder.sApplication), true, true)
        Npth.registerCrashCallback({ _, message, _ ->
            Logger.error("mPaaSInit", "crash :${message}")
        }, CrashType.ALL)
    }

    override fun run() {
        Logger.info("mPaaSInit", "begin NpthInitTask")
        val npthRootHook = ServiceManager.getService<NpthInitTaskHook>(NpthInitTaskHook::class.java)
        npthRootHook?.before()
        if (npthRootHook == null || !npthRootHook.hook()) {
            init()
        }
        npthRootHook?.after()
        if (npthRootHook != null) {
            HookRegistry.unregister(NpthInitTaskHook::class.java.name)
        }
        Logger.info("mPaaSInit", "end NpthInitTask")
    }
}
