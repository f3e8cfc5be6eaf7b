package com.bytedance.ruler.param

import com.bytedance.ruler.cel.CelManager
import java.util.Collections

/** Rule parameters by name; also holds the engine's settings state and expression parser. */
object ParamRegistry {

    /** Whether the host's strategy settings have arrived; nothing in this program delivers them. */
    class Settings {
        fun isReady(): Boolean = false
    }

    private val getters: MutableMap<String, ParamGetter> = Collections.synchronizedMap(LinkedHashMap())

    @JvmStatic
    val settings = Settings()

    private val celManager = CelManager()

    @JvmStatic
    fun register(getter: ParamGetter) {
        getters[getter.name] = getter
    }

    @JvmStatic
    fun getGetters(): Map<String, ParamGetter> = getters

    @JvmStatic
    fun getParams(): Map<String, ParamGetter> = getters

    @JvmStatic
    fun getCelManager(): CelManager = celManager
}
