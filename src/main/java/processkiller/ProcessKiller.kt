package processkiller

import android.app.Application
import com.bytedance.bdauditsdkbase.core.problemscan.ServiceReason
import hook.ServiceHook

/**
 * The process-killer kit's entry: it starts recording how each service of the app is reached
 * (started or bound), by hooking the activity manager's service calls into [ServiceReason].
 */
class ProcessKiller private constructor() {

    @Volatile
    private var initialed = false

    @Synchronized
    fun init(application: Application) {
        if (initialed) return
        initialed = true
        ServiceHook.register(ServiceReason)
        ServiceHook.install()
        ServiceReason.register()
    }

    companion object {
        @JvmStatic
        val instance = ProcessKiller()
    }
}
