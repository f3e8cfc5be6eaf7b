/*
 * Extracts the command text from an exec call's first argument, either a whole String or each
 * element of a command array. It keeps only events whose command exactly equals an entry in a
 * short focus list.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object RuntimeExecAnalysis : ApiFineAnalysis {

    override fun tag(): String = "runtime_exec"

    private const val ID_RUNTIME_EXEC = 102900

    private val INTERESTED_APIS = listOf(
        ID_RUNTIME_EXEC
    )

    private const val COMMAND = "extra_parameter_cmd"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val cmds = linkedSetOf<Map<String, *>>()

        if (parameter != null) {
            if (parameter.isNotEmpty()) {
                val arg0 = parameter[0]
                if (arg0 is String) {
                    cmds.add(mapOf(COMMAND to arg0))
                    // A single String is stored as is, without trimming, while the array elements
                    // below are trimmed and blank ones dropped.
                    return cmds
                } else if (arg0 is Array<*>) {
                    for (cmd in arg0) {
                        if (cmd is String) {
                            val current = cmd.trim()
                            if (current.isNotEmpty()) {
                                cmds.add(mapOf(COMMAND to current))
                            }
                        }
                    }
                }
            }
        }

        return cmds
    }

    private val FOCUS_COMMAND = listOf(
        "pm list package",
        "pm list packages",
        "cat /proc/net/arp",
        "ifconfig"
    )

    override fun skipEvent(context: Context, extra: Map<String, *>?): Boolean {
        // Matching is exact, so an array call split into tokens such as ["pm","list","packages"]
        // yields separate entries that match no multi-word focus command.
        return extra.isNullOrEmpty() || extra[COMMAND] !in FOCUS_COMMAND
    }
}
