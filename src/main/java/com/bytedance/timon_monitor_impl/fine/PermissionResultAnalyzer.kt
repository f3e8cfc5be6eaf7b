/*
 * Pairs each permission name from the second argument with the grant result at the same position
 * in the IntArray third argument. It produces one map per String permission.
 */
package com.bytedance.timon_monitor_impl.fine

object PermissionResultAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "permission_result"

    private val apis = listOf(
        102611,
        102612
    )

    private const val PERMISSIONS = "extra_parameter_permissions"
    private const val RESULT = "extra_parameter_result"

    override fun interestedApiIds() = apis

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val result = linkedSetOf<Map<String, *>>()

        if (parameter != null) {
            if (parameter.size > 2) {
                val permission = parameter[1]
                val results = parameter[2]
                if (permission is Array<*> && results is IntArray) {
                    var index = 0
                    for (item in permission) {
                        if (item is String) {
                            result.add(
                                mapOf(
                                    PERMISSIONS to item,
                                    RESULT to results[index]
                                )
                            )
                        }
                        // index advances for every element, non-String ones included, so skipped
                        // entries do not shift the pairing; for example, [null, "CAMERA"] with
                        // results [0, -1] maps CAMERA to -1.
                        index++
                    }
                }
            }
        }

        return result
    }
}
