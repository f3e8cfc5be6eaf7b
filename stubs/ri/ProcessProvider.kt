package ri

import android.app.ActivityManager
import android.app.Application
import android.os.Process
import com.bytedance.mpaas.app.AppContextHolder

/**
 * Stand-in for the host's process-info provider (package `ri`): describes the app's own process,
 * with its importance from ActivityManager.getMyMemoryState, without asking the system for the
 * list of running processes.
 */
class ProcessProvider private constructor() {

    fun current(): ActivityManager.RunningAppProcessInfo? {
        val context = AppContextHolder.getContext() ?: return null
        val name = Application.getProcessName() ?: context.packageName
        val state = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        return ActivityManager.RunningAppProcessInfo(name, Process.myPid(), arrayOf(context.packageName)).apply {
            uid = Process.myUid()
            importance = state.importance
            importanceReasonCode = state.importanceReasonCode
        }
    }

    companion object {
        @JvmStatic
        val instance = ProcessProvider()
    }
}
