package com.bytedance.helios.api.rule

import com.bytedance.helios.api.consumer.PrivacyEvent

/**
 * The host's fine-grained check of a call's parameters: which apis it looks at, whether the
 * parameters match a deny list (then the call is blocked), and the facts it adds to an event.
 */
interface ParameterChecker {
    fun interestedApiIds(): List<Int>
    fun fuseParams(privacyEvent: PrivacyEvent, denyParams: Map<String, Any>): Boolean
    fun name(): String
    fun extraInfoMap(privacyEvent: PrivacyEvent)
}
