/*
 * Records the authority of the Uri given as the first argument to content query, insert, update
 * and delete calls. Only events whose authority is in FOCUS_CONTENT_PROVIDERS are kept; all others
 * are reported as skippable.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context
import android.net.Uri

object ContentAuthorityAnalyzer : ApiFineAnalysis {
    private const val ID_CONTENT_QUERY = 240004
    private const val ID_CONTENT_INSERT = 240017
    private const val ID_CONTENT_UPDATE = 240018
    private const val ID_CONTENT_DELETE = 240019
    private const val AUTHORITY = "extra_parameter_authority"

    private val INTERESTED_APIS = arrayOf(
        ID_CONTENT_QUERY,
        ID_CONTENT_INSERT,
        ID_CONTENT_UPDATE,
        ID_CONTENT_DELETE
    ).asList()

    override fun tag(): String {
        return "content_authority"
    }

    /**
     * query && insert && update && delete
     */
    override fun interestedApiIds(): List<Int> {
        return INTERESTED_APIS
    }

    // content://AUTHORITY/...
    override fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, *>> {
        val set = mutableSetOf<Map<String, *>>()
        if (os == null || os.isEmpty()) {
            return set
        }
        val it = os[0]
        if (it is Uri) {
            // The authority may be null; the map then holds a null value, which skipEvent treats
            // as not in the list.
            set.add(mapOf(AUTHORITY to it.authority))
        }
        return set
    }

    /**
     * Has the same entries as GetContentClientAnalyzer's list but is a separate copy, so changing
     * one does not affect the other.
     */
    private val FOCUS_CONTENT_PROVIDERS = arrayOf(
        "media",
        "call_log",
        "sms",
        "mms",
        "mms-sms",
        "browser",
        "com.android.chrome.browser",
        "com.android.calendar",
        "com.android.contacts",
        "com.meizu.flyme.openidsdk",
        "com.vivo.vms.IdProvider"
    ).asList()

    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        return (map.isNullOrEmpty()|| !FOCUS_CONTENT_PROVIDERS.contains(map[AUTHORITY]))
    }
}
