/*
 * Splits a permission request into one entry per requested permission, each paired with the
 * request code from the second argument. fuseParams needs only the permission array in the first
 * argument and overwrites matching entries of the caller's array in place, returning whether any
 * were changed.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context
import android.text.TextUtils

object PermissionRequestAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "permission_request"

    private const val ID_REQUEST_PERMISSIONS = 102600

    private const val ID_FRAGMENT_REQUEST_PERMISSIONS = 102601

    private val INTERESTED_APIS = listOf(
        ID_REQUEST_PERMISSIONS,
        ID_FRAGMENT_REQUEST_PERMISSIONS
    )

    const val PERMISSIONS = "extra_parameter_permissions"
    const val REQUEST_CODE = "request_code"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val result = linkedSetOf<Map<String, *>>()

        if (parameter != null) {
            if (parameter.size > 1) {
                val arg0 = parameter[0]
                val arg1 = parameter[1]
                if (arg0 is Array<*>) {
                    for (permission in arg0) {
                        if (permission is String) {
                            // Non-String elements are dropped. Because the result is a set of
                            // maps, a permission listed twice with the same code collapses into
                            // one entry; for example, [CAMERA, CAMERA, null] with code 7 gives one
                            // map.
                            result.add(mapOf(PERMISSIONS to permission, REQUEST_CODE to arg1))
                        }
                    }
                }
            }
        }

        return result
    }

    override fun fuseParams(context: Context, parameter: Array<out Any?>?, denyParams: Map<String, Any>): Boolean {
        val permission = denyParams[PERMISSIONS] as? String
        var denied = false

        if (parameter != null) {
            if (parameter.isNotEmpty()) {
                val arg0 = parameter[0]
                if (arg0 is Array<*>) {
                    for (index in arg0.indices) {
                        val current = arg0[index] as? String
                        // An empty or missing denied permission matches nothing, so the array is
                        // left untouched and false is returned.
                        if (!TextUtils.isEmpty(permission) && current != null && current == permission) {
                            @Suppress("UNCHECKED_CAST")
                            (arg0 as Array<String>)[index] = ""
                            denied = true
                        }
                    }
                }
            }
        }

        return denied
    }
}
