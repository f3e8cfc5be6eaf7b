/*
 * Captures the attribute tag string passed to the ExifInterface getters and flags every event as
 * skippable unless the tag is GPSLatitude or GPSLongitude. Fusing keeps the interface default of
 * false.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object ExifAnalyzer: ApiFineAnalysis {
    private const val ID_EXIFINTERFACE_GETATTRIBUTE = 100020
    private const val ID_EXIFINTERFACE_GETATTRIBUTEDOUBLE = 100021
    private const val ID_EXIFINTERFACE_GETATTRIBUTEINT = 100022

    /**
     * Map key for the extracted tag, unrelated to ApiFineController.TAG.
     */
    private const val TAG = "extra_parameter_tag"

    private val INTERESTED_APIS = arrayOf(
        ID_EXIFINTERFACE_GETATTRIBUTEINT,
        ID_EXIFINTERFACE_GETATTRIBUTEDOUBLE,
        ID_EXIFINTERFACE_GETATTRIBUTE
    ).asList()

    override fun tag(): String {
        return "exif_tag"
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
        // A non-String first argument, including null, yields an empty set.
        if (it is String) {
            set.add(mapOf(TAG to it))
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

    private val FOCUS_TAG_PROVIDERS = arrayOf(
        "GPSLatitude",
        "GPSLongitude"
    ).asList()

    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        // For example, "GPSLatitude" returns false, while "Make" or an empty or null map returns
        // true.
        return (map.isNullOrEmpty()|| !FOCUS_TAG_PROVIDERS.contains(map[TAG]))
    }
}
