package com.ss.android.init.tasks

import com.bytedance.lego.init.InitTask
import com.bytedance.news.common.settings.SettingsManager

class InitSettingsTask : InitTask() {

    override fun run() {
        // Only registers the listener; updates are handled in InitSettingsUpdateListener.
        SettingsManager.registerListener(InitSettingsUpdateListener, false)
    }
}
