package com.ss.android.init.tasks

import app.AppContextHolder
import com.bytedance.mpaas.push.IPushService
import registry.ServiceRegistry
import settings.SettingsListener
import settingsdata.SettingsData

object InitSettingsUpdateListener : SettingsListener {
    override fun onSettingsUpdate(settingsData: SettingsData) {
        val service = ServiceRegistry.getService(IPushService::class.java)
        // When no push service is registered, the settings update is dropped.
        if (service != null) {
            service.updateSettings(AppContextHolder.getContext(), settingsData.getData())
        }
    }
}
