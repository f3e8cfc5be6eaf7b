package hook

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the host's binder hook of the activity manager (package `hook`): every call the
 * app makes through IActivityManager is shown to the registered callbacks first; a callback that
 * answers `true` replaces the call's result, otherwise the real manager runs it. Installing the
 * proxy needs the framework's activity-manager singleton (a device); [dispatch] is the hook's own
 * path.
 */
object ServiceHook {

    interface Callback {
        fun invoke(proxy: Any, method: Method, args: Array<Any?>): Pair<Boolean, Any?>
    }

    private val callbacks = CopyOnWriteArrayList<Callback>()

    @Volatile
    private var installed = false

    fun register(callback: Callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun unregister(callback: Callback) {
        callbacks.remove(callback)
    }

    /** Shows one call to the callbacks; the first one that takes it over gives the result. */
    fun dispatch(proxy: Any, method: Method, args: Array<Any?>): Pair<Boolean, Any?> {
        for (callback in callbacks) {
            val answer = callback.invoke(proxy, method, args)
            if (answer.first) return answer
        }
        return false to null
    }

    /** Swaps the activity-manager singleton for a proxy that calls [dispatch]; false when it cannot. */
    @Synchronized
    fun install(): Boolean {
        if (installed) return true
        return runCatching {
            val amClass = Class.forName("android.app.ActivityManager")
            val singletonField = amClass.getDeclaredField("IActivityManagerSingleton").apply { isAccessible = true }
            val singleton = singletonField.get(null)
            val singletonClass = Class.forName("android.util.Singleton")
            val get = singletonClass.getDeclaredMethod("get").apply { isAccessible = true }
            val real = get.invoke(singleton) ?: return false
            val iface = Class.forName("android.app.IActivityManager")
            val proxy = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { p, method, args ->
                val arguments = args ?: emptyArray()
                val answer = dispatch(p, method, arguments)
                if (answer.first) {
                    answer.second
                } else {
                    try {
                        method.invoke(real, *arguments)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            }
            singletonClass.getDeclaredField("mInstance").apply { isAccessible = true }.set(singleton, proxy)
            installed = true
            true
        }.getOrDefault(false)
    }
}
