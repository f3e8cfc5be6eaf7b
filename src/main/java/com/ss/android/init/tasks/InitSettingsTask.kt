package com.ss.android.init.tasks

import scheduler.Task
import settings.SettingsManager

class InitSettingsTask : Task() {

    override fun run() {
        // Only registers the listener; updates are handled in InitSettingsUpdateListener.
        SettingsManager.registerListener(InitSettingsUpdateListener, false)
    }
}
