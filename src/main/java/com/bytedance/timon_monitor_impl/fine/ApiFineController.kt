/*
 * Routes monitored API calls to the analyzer that claims their id. Each entry point scans
 * apiFineAnalysis in declaration order and uses the first analyzer whose interestedApiIds contains
 * the id, so if two analyzers claim the same id only the earlier one is used. extraParametersUnit
 * and fuseParams also require enable(tag), while skipEvent does not check it. An id that no
 * analyzer claims yields an empty set or false.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context
import com.bytedance.timon.foundation.TimonFoundation

object ApiFineController {

    const val TAG = "ApiFineAnalysis"

    private val apiFineAnalysis = arrayOf(
        BindServiceAnalyzer,
        ContentAuthorityAnalyzer,
        GetContentClientAnalyzer,
        PackageInfoAnalyzer,
        PermissionRequestAnalyzer,
        PermissionCheckAnalyzer,
        PermissionResultAnalyzer,
        SystemSettingsAnalyzer,
        TeleListenAnalyzer,
        GetSensorAnalyzer,
        RegSensorAnalyzer,
        RuntimeExecAnalysis,
        GetSystemPropertiesAnalyzer,
        MediaMetadataAnalyzer,
        ExifAnalyzer
    ).asList()

    /**
     * Built once at object initialization by concatenating every analyzer's ids in array order;
     * interestedApiIds returns this same list instance.
     */
    private val interestIds = ArrayList<Int>().also { list ->
        apiFineAnalysis.forEach { list.addAll(it.interestedApiIds()) }
    }

    /**
     * Unit解析
     */
    fun extraParametersUnit(apiId: Int, os: Array<out Any?>?): Set<Map<String, *>> {
        val set = mutableSetOf<Map<String, *>>()
        val apiFine = apiFineAnalysis.find { enable(it.tag()) &&  it.interestedApiIds().contains(apiId) }
        if (apiFine != null) {
            set.addAll(apiFine.extraParametersUnit(os))
        }
        return set
    }

    /**
     * 参数融合
     */
    fun fuseParams(apiId: Int, context: Context, os: Array<out Any?>?, denyParams: Map<String, Any>): Boolean {
        val apiFine = apiFineAnalysis.find { enable(it.tag()) && it.interestedApiIds().contains(apiId) }
        if (apiFine != null) {
            val result = apiFine.fuseParams(context, os, denyParams)
            // Logged whenever a matching analyzer exists, whatever result it returns.
            TimonFoundation.logger.i(TAG, "helios downgrade api case  by params(" + apiId + ") for " + apiFine::class.java.name + ".", null)
            return result
        }
        return false
    }

    fun interestedApiIds(): List<Int> {
        return interestIds
    }

    fun skipEvent(apiId: Int, context: Context, map: Map<String, Any?>?): Boolean {
        val apiFine = apiFineAnalysis.find { it.interestedApiIds().contains(apiId) }
        if (apiFine != null) {
            return apiFine.skipEvent(context, map)
        }
        return false
    }

    fun enable(tag: String): Boolean {
        return true
    }
}
