package com.bytedance.mpaas.setting

import appcontext.AppContextHolder
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.news.common.settings.SettingsConfigProvider
import hook.HookManager
import hookrecord.HookCallRecorder
import logging.Logger
import n8.a_2
import n8.b_2
import process.ProcessUtils
import service.ServiceManager
import settingsdeps.SettingsRequestService
import settingsdeps.SettingsStorageFactory

class SettingsConfigProviderImpl : SettingsConfigProvider {
    private val _TAG = "SettingsConfigProviderI"
    override fun getConfig(): a_2 {
        Logger.i(_TAG, "getConfig")
        val hook: SettingsInitTaskHook? = HookManager.getHook(SettingsInitTaskHook::class.java)
        val isDone: Boolean = ProcessUtils.isMainProcess(AppContextHolder.context)
        val provider: AppInfoProvider? = ServiceManager.getService(AppInfoProvider::class.java)
        val baseBuilder: a_2.b_2 = a_2.b_2().b(AppContextHolder.context).d(
            SettingsRequestService()
        ).e(
            SettingsStorageFactory()
        ).c(isDone)
        // Throws NullPointerException if no AppInfoProvider is registered.
        val builder: a_2.b_2 = baseBuilder.f(provider!!.updateVersionCode)
        // The hook may modify the builder before a() builds the config. The record is made only
        // when a hook exists.
        hook?.before(builder)
        hook?.let {
            HookCallRecorder.record(SettingsInitTaskHook::class.java.name)
        }
        return builder.a()
    }

    override fun getLazyConfig(): b_2 {
        val provider: AppInfoProvider? = ServiceManager.getService(AppInfoProvider::class.java)
        val builder: b_2.b_3 = b_2.b_3()
        // Uses the same update version code as getConfig and has the same non-null requirement on
        // the provider.
        return builder.b(provider!!.updateVersionCode).a()
    }
}
