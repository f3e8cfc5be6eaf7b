/*
 * Records the events argument passed second to the watched listen call and ignores the other
 * arguments.
 */
package com.bytedance.timon_monitor_impl.fine

object TeleListenAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "tele_listen"

    private const val ID_TELEPHONY_MANAGER_LISTEN = 100913

    private val INTERESTED_APIS = listOf(
        ID_TELEPHONY_MANAGER_LISTEN
    )

    private const val PARAMETER_EVENTS = "extra_parameter_events"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val result = linkedSetOf<Map<String, *>>()

        if (parameter != null) {
            if (parameter.size >= 2) {
                val arg1 = parameter[1]
                // Only a boxed Int counts. A null or other type, or fewer than two arguments,
                // gives an empty set.
                if (arg1 is Int) {
                    result.add(mapOf(PARAMETER_EVENTS to arg1))
                }
            }
        }

        return result
    }
}
