package com.bytedance.helios.sdk.detector

import android.net.Uri
import com.bytedance.helios.api.consumer.PrivacyEvent

/** The detector of the apis of one resource group; it adds no facts of its own. */
open class ResourceActionDetector(private val ids: IntArray) : ActionDetector() {
    override fun getInterestedActionIds(): IntArray = ids

    override fun onAction(event: PrivacyEvent) {
    }
}

/** Location apis (the overseas scene rules cover exactly these). */
object LocationAction : ResourceActionDetector(
    ((100000..100013) + 100019).toIntArray()
) {
    @JvmStatic
    fun getActionIds(): IntArray = interestedActionIds
}

/**
 * Detectors of one-shot actions, whose event names the kind of permission touched in
 * `controlExtra.extra["permissionType"]` (the trace assigner makes it the event's subtype).
 */
abstract class OneshotActionDetector(ids: IntArray) : ResourceActionDetector(ids) {
    abstract fun permissionType(event: PrivacyEvent): String?

    override fun onAction(event: PrivacyEvent) {
        permissionType(event)?.let { event.controlExtra.extra["permissionType"] = it }
    }
}

class ContentProviderConfig(val permissionType: String)

/** Content resolver calls: the permission type follows the authority of the Uri argument. */
object ContentProviderAction : OneshotActionDetector((240001..240017).toList().toIntArray()) {
    @JvmField
    val FOCUS_CONTENT_PROVIDERS: Map<String, ContentProviderConfig> = mapOf(
        "com.android.contacts" to ContentProviderConfig("contacts"),
        "contacts" to ContentProviderConfig("contacts"),
        "call_log" to ContentProviderConfig("call_log"),
        "sms" to ContentProviderConfig("sms"),
        "mms" to ContentProviderConfig("sms"),
        "mms-sms" to ContentProviderConfig("sms"),
        "com.android.calendar" to ContentProviderConfig("calendar"),
        "media" to ContentProviderConfig("storage"),
        "browser" to ContentProviderConfig("bookmark"),
        "com.android.browser" to ContentProviderConfig("bookmark")
    )

    override fun permissionType(event: PrivacyEvent): String? {
        val first = event.controlExtra.parameters?.firstOrNull() ?: return null
        val authority = if (first is Uri) first.authority else first.toString()
        return FOCUS_CONTENT_PROVIDERS[authority ?: "UnknownAuthority"]?.permissionType
    }
}
