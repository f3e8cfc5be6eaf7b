/*
 * Captures the permission string passed as the first argument of the two watched check calls. It
 * marks checks of four listed permissions as skippable, so only other permissions are kept.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object PermissionCheckAnalyzer : ApiFineAnalysis {
    override fun tag(): String = "permission_check"

    private val apis = listOf(
        102607,
        102608
    )

    override fun interestedApiIds() = apis

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        // firstOrNull on an empty array and a failed cast both give null, so no entry is produced.
        val permissions = parameter?.firstOrNull() as? String
        val result = if (permissions != null) {
            setOf(mapOf("extra_parameter_permissions" to permissions))
        } else {
            linkedSetOf<Map<String, *>>()
        }

        return result
    }

    override fun skipEvent(context: Context, extra: Map<String, *>?): Boolean {
        // A missing map or key matches no branch, so the event is kept.
        when (extra?.get("extra_parameter_permissions")) {
            "android.permission.READ_PHONE_STATE",
            "android.permission.INTERNET",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE" -> return true
            else -> {}
        }

        return false
    }
}
