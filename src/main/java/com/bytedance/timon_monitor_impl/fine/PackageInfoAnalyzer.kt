/*
 * Records the package name passed as the first argument of the two watched calls. It skips events
 * whose name is missing, empty or the host app's own package. skipEvent reads the same key that
 * extraParametersUnit writes.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object PackageInfoAnalyzer : ApiFineAnalysis {

    override fun tag(): String = "package_info"

    private const val ID_GET_PACKAGE_INFO = 101312

    private const val ID_GET_APPLICATION_INFO = 101313

    private val INTERESTED_APIS = listOf(
        ID_GET_PACKAGE_INFO,
        ID_GET_APPLICATION_INFO
    )

    private const val PACKAGE = "extra_parameter_package_name"

    override fun interestedApiIds(): List<Int> = INTERESTED_APIS

    override fun extraParametersUnit(parameter: Array<out Any?>?): Set<Map<String, *>> {
        val result = linkedSetOf<Map<String, *>>()

        if (parameter != null) {
            if (parameter.isNotEmpty()) {
                val arg0 = parameter[0]
                // A first argument that is not a String gives an empty set; for example, arguments
                // [42] give {}.
                if (arg0 is String) {
                    result.add(mapOf(PACKAGE to arg0))
                }
            }
        }

        return result
    }

    override fun skipEvent(context: Context, extra: Map<String, *>?): Boolean {
        val pkg = extra?.get(PACKAGE) as? String
        return pkg == null || pkg.isEmpty() || pkg == context.packageName
    }
}
