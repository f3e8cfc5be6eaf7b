/*
 * Records the integer key passed to MediaMetadataRetriever.extractMetadata and reports every event
 * as skippable unless that key equals the single value in FOCUS_TAG_PROVIDERS.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object MediaMetadataAnalyzer: ApiFineAnalysis {
    private const val ID_MEDIAMETADATARETRIEVER_EXTRACTMETADATA = 100023

    /**
     * Named TAG, but it holds the same "extra_parameter_key" string that
     * GetSystemPropertiesAnalyzer uses for KEY.
     */
    private const val TAG = "extra_parameter_key"

    private val INTERESTED_APIS = listOf(
        ID_MEDIAMETADATARETRIEVER_EXTRACTMETADATA
    )

    override fun tag(): String {
        return "metadata_key"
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
        // Only an Int first argument is recorded; for example, 23 gives {extra_parameter_key=23},
        // while a Long or null gives an empty set.
        if (it is Int) {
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

    private val FOCUS_TAG_PROVIDERS = listOf(23)
    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        return (map.isNullOrEmpty()|| !FOCUS_TAG_PROVIDERS.contains(map[TAG]))
    }
}
