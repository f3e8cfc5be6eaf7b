/*
 * Records the sensor type integer passed to the sensor-list and default-sensor lookups. It keeps
 * the default fuse and skip behavior, so its events are never reported as skippable.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object GetSensorAnalyzer : ApiFineAnalysis {
    private const val ID_SENSOR_GET_LIST = 100702
    private const val ID_SENSOR_GET_DEFAULT = 100703

    private const val TYPE = "extra_parameter_type"

    private val INTERESTED_APIS = arrayOf(ID_SENSOR_GET_DEFAULT, ID_SENSOR_GET_LIST).asList()

    override fun tag(): String {
        return "get_sensor"
    }

    override fun interestedApiIds(): List<Int> {
        return INTERESTED_APIS
    }

    override fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, Any>> {
        val set = mutableSetOf<Map<String, Any>>()
        if (os == null || os.isEmpty()) {
            return set
        }
        val it = os[0]
        // A non-Int first argument maps to Int.MIN_VALUE. With the positive check below, 0, -1,
        // null or a String all give an empty set, while 5 gives {extra_parameter_type=5}.
        val type = it as? Int ?: Int.MIN_VALUE
        if (type > 0) {
            set.add(mapOf(TYPE to type))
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

    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        return super.skipEvent(context, map)
    }
}
