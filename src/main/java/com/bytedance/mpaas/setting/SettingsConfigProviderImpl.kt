/*
 * Builds the settings framework's configs from app-level services. getConfig assembles a
 * SettingsConfig from the app context, fresh request and storage objects, the main-process flag
 * and the update version code. An optional SettingsInitTaskHook may then adjust the builder before
 * it is built, and its use is recorded. getLazyConfig builds a LazyConfig holding only the update
 * version code. Both need a registered AppInfoProvider, or the !! throws a NullPointerException.
 */
package com.bytedance.mpaas.setting

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.news.common.settings.SettingsConfigProvider
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.mpaas.hook.HookRegistry
import com.bytedance.common.utility.Logger
import com.bytedance.news.common.settings.SettingsConfig
import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.common.utility.ProcessUtils
import com.bytedance.news.common.settings.SettingsRequestService
import com.bytedance.news.common.settings.SettingsStorageFactory

class SettingsConfigProviderImpl : SettingsConfigProvider {
    private val _TAG = "SettingsConfigProviderI"
    override fun getConfig(): SettingsConfig {
        Logger.i(_TAG, "getConfig")
        val hook: SettingsInitTaskHook? = ServiceManager.getHook(SettingsInitTaskHook::class.java)
        // isDone holds whether the current process is the main process, not any completion state.
        val isDone: Boolean = ProcessUtils.isMainProcess(AppContextHolder.context)
        val provider: AppInfoProvider? = ServiceManager.getService(AppInfoProvider::class.java)
        val baseBuilder: SettingsConfig.Builder = SettingsConfig.Builder().context(AppContextHolder.context).requestService(
            SettingsRequestService()
        ).storageFactory(
            SettingsStorageFactory()
        ).isMainProcess(isDone)
        val builder: SettingsConfig.Builder = baseBuilder.updateVersionCode(provider!!.updateVersionCode)
        // The hook runs before build, so its changes end up in the returned config; its class name
        // is recorded in HookRegistry only when a hook exists.
        hook?.before(builder)
        hook?.let {
            HookRegistry.record(SettingsInitTaskHook::class.java.name)
        }
        return builder.build()
    }

    override fun getLazyConfig(): LazyConfig {
        val provider: AppInfoProvider? = ServiceManager.getService(AppInfoProvider::class.java)
        val builder: LazyConfig.Builder = LazyConfig.Builder()
        return builder.updateVersionCode(provider!!.updateVersionCode).build()
    }
}
