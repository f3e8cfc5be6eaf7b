/*
 * On each settings update, passes the new settings data together with the app context to the push
 * service. When no push service is registered, the update is dropped.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.mpaas.push.IPushService
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.news.common.settings.SettingsListener
import com.bytedance.news.common.settings.SettingsData

object InitSettingsUpdateListener : SettingsListener {
    override fun onSettingsUpdate(settingsData: SettingsData) {
        val service = ServiceManager.getService(IPushService::class.java)
        if (service != null) {
            service.updateSettings(AppContextHolder.getContext(), settingsData.getData())
        }
    }
}
