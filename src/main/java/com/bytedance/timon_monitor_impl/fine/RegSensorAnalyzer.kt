/*
 * Collects the type of every Sensor among the call's arguments, producing one map per distinct
 * positive type.
 */
package com.bytedance.timon_monitor_impl.fine

import android.hardware.Sensor

object RegSensorAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "reg_sensor"

    private const val ID_SENSOR_GET_DEFAULT = 100700

    private val INTERESTED_APIS = listOf(
        ID_SENSOR_GET_DEFAULT
    )

    private const val TYPE = "extra_parameter_type"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val result = linkedSetOf<Map<String, *>>()

        if (parameter != null && parameter.isNotEmpty()) {
            for (item in parameter) {
                // Non-Sensor arguments fall back to Integer.MIN_VALUE, which the positive-type
                // check rejects, so only sensors with a type above zero are recorded.
                val type = (item as? Sensor)?.type ?: Integer.MIN_VALUE
                if (type > 0) {
                    result.add(mapOf(TYPE to type))
                }
            }
        }

        return result
    }
}
