package com.bytedance.ruler.param

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.ruler.cel.CelManager
import java.util.Collections

/** Rule parameters by name; also holds the engine's settings state and expression parser. */
object ParamRegistry {

    /** Whether the host's settings have arrived (fetched now or stored by an earlier start). */
    class Settings {
        fun isReady(): Boolean = SettingsManager.getSettings(AppContextHolder.getContext()) != null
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
