package com.bytedance.timonbase.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtil {
    @JvmStatic
    fun getCurrentProcessName(application: Application): String? {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName()
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    @JvmStatic
    fun isMainProcess(application: Application): Boolean =
        getCurrentProcessName(application) == application.packageName

    /**
     * The answer given in place of the system's running-process list: this process alone. The
     * first value says that a replacement was made.
     */
    @JvmStatic
    fun handleRunningAppProcessInfoUse(): Pair<Boolean, List<ActivityManager.RunningAppProcessInfo>> {
        val app = com.bytedance.timonbase.TMEnv.application ?: return false to emptyList()
        val info = ActivityManager.RunningAppProcessInfo(
            getCurrentProcessName(app) ?: app.packageName, Process.myPid(), arrayOf(app.packageName)
        ).apply {
            uid = Process.myUid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
        return true to listOf(info)
    }
}
