/*
 * Captures the property key passed as the first argument to the string, int, long and boolean
 * system-property getters. An event is treated as skippable unless its key is in FOCUS_KEY_LIST.
 * Fusing uses the default false.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object GetSystemPropertiesAnalyzer : ApiFineAnalysis {

    private const val ID_GET_SYSTEM_PROPERTIES = 101604
    private const val ID_GET_INT_SYSTEM_PROPERTIES = 101605
    private const val ID_GET_LONG_SYSTEM_PROPERTIES = 101606
    private const val ID_GET_BOOLEAN_SYSTEM_PROPERTIES = 101607

    private const val KEY = "extra_parameter_key"

    private val INTERESTED_API = arrayOf(
        ID_GET_SYSTEM_PROPERTIES,
        ID_GET_INT_SYSTEM_PROPERTIES,
        ID_GET_LONG_SYSTEM_PROPERTIES,
        ID_GET_BOOLEAN_SYSTEM_PROPERTIES
    ).asList()

    override fun tag(): String = "system_properties"

    override fun interestedApiIds(): List<Int> = INTERESTED_API

    override fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, Any>> {
        val set = mutableSetOf<Map<String, Any>>()
        if (os == null || os.isEmpty()) {
            return set
        }
        val it = os[0]
        // A non-String or empty key yields an empty set, so no map with a blank key is produced.
        val key = it as? String
        if (key != null && key.isNotEmpty()) {
            set.add(mapOf(KEY to key))
        }
        return set
    }

    override fun fuseParams(
        context: Context,
        os: Array<out Any?>?,
        denyParams: Map<String, Any>
    ): Boolean {
        return super.fuseParams(context, os, denyParams)
    }

    private val FOCUS_KEY_LIST = listOf("aliyun_uuid")

    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        // Matching is exact; for example, "aliyun_uuid" keeps the event, while any other key or an
        // empty map returns true.
        return (map.isNullOrEmpty()|| !FOCUS_KEY_LIST.contains(map[KEY]))
    }
}
