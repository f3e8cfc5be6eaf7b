package com.ss.android.init.tasks

import android.util.Log
import com.bytedance.lego.init.InitTask
import com.bytedance.news.common.settings.SettingsManager

class InitSettingsTask : InitTask() {

    override fun run() {
        // Registers the listener (updates are handled in InitSettingsUpdateListener), then fetches
        // the settings off the main thread, once the settings SDK has been told of the user's
        // agreement (WaitVesselInitTask); a failure keeps the stored settings and is logged.
        SettingsManager.registerListener(InitSettingsUpdateListener, false)
        Thread({
            try {
                SettingsManager.updateSettings()
            } catch (e: Exception) {
                Log.w("InitSettingsTask", "settings update failed", e)
            }
        }, "settings-update").apply { isDaemon = true }.start()
    }
}
