/*
 * Extracts the provider authority for the content-client acquisition API and reports events as
 * skippable unless that authority is in FOCUS_CONTENT_PROVIDERS. The first argument may be either
 * a Uri or a raw authority String. Fusing falls back to the default false.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

object GetContentClientAnalyzer : ApiFineAnalysis {

    private const val AUTHORITY = "extra_parameter_authority"
    private const val ID_CONTENT_ACQUIRE_CLIENT = 240016

    private val INTERESTED_APIS = listOf(ID_CONTENT_ACQUIRE_CLIENT)

    override fun tag(): String = "content_client"

    override fun interestedApiIds(): List<Int> {
        return INTERESTED_APIS
    }

    override fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, Any>> {
        val set = mutableSetOf<Map<String, Any>>()
        if (os == null || os.isEmpty()) {
            return set
        }
        val it = os[0]
        // A Uri contributes its authority, which may be null; a String is taken as it is; any
        // other type gives null.
        val authority = when (it) {
            is android.net.Uri -> it.authority
            is String -> it
            else -> null
        }
        // A null or empty authority adds nothing, so the result is empty rather than holding a
        // blank entry.
        if (authority != null && authority.isNotEmpty()) {
            set.add(mapOf(AUTHORITY to authority))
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

    /**
     * Matching is exact and case-sensitive; for example, "com.android.contacts" keeps the event,
     * but "com.android.contacts.x" does not.
     */
    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        return (map.isNullOrEmpty()|| !FOCUS_CONTENT_PROVIDERS.contains(map[AUTHORITY]))
    }
}
