/*
 * Records the settings key passed as the second argument of three watched settings reads. It keeps
 * only events whose key is on a small focus list.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object SystemSettingsAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "system_settings"

    private const val ID_SETTINGS_GET_STRING = 102003

    private const val ID_SYSTEM_GET_STRING = 102004

    private const val ID_GLOBAL_GET_STRING = 102027

    private val INTERESTED_APIS = listOf(
        ID_SETTINGS_GET_STRING,
        ID_SYSTEM_GET_STRING,
        ID_GLOBAL_GET_STRING
    )

    private const val KEY = "extra_parameter_key"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val keys = linkedSetOf<Map<String, *>>()
        if (parameter != null) {
            if (parameter.size > 1) {
                val arg1 = parameter[1]
                // A null or non-String key is stored as an empty string, so any call with two or
                // more arguments yields exactly one entry.
                keys.add(mapOf(KEY to (arg1 as? String ?: "")))
            }
        }
        return keys
    }

    private val FOCUS_KEY_LIST = listOf(
        "android_id",
        "pps_oaid"
    )

    override fun skipEvent(context: Context, extra: Map<String, *>?): Boolean {
        val key = extra?.get(KEY) as? String ?: ""
        // Empty keys from that fallback are always skipped.
        return key.isEmpty() || !FOCUS_KEY_LIST.contains(key)
    }
}
