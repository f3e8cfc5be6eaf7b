package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.ControlConfig
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.utils.GsonUtils
import com.google.gson.reflect.TypeToken

/**
 * `$parameter`: the call's arguments name something the control config denies (its `permissions`
 * values: JSON arrays or plain strings). The block variant hands the deny list to the host's
 * parameter checkers, which change the arguments (fuse) and say whether they did.
 */
class ParameterCondition(private val isBlock: Boolean) : ConditionDef {
    override fun name(): String = "parameter"

    override fun satisfied(privacyEvent: PrivacyEvent, apiInfo: ApiInfo): Boolean {
        val config = privacyEvent.controlExtra.controlConfig as? ControlConfig ?: return false
        val denyParams: Map<String, Any> = config.permissions ?: return false
        if (isBlock) {
            return HeliosEnvImpl.get().parameterCheckers
                .filter { it.interestedApiIds().contains(privacyEvent.eventId) }
                .map { it.fuseParams(privacyEvent, denyParams) }
                .any { it }
        }
        val denied = denyParams.values.flatMap { denyValues(it.toString()) }.toSet()
        val hit = flatten(privacyEvent.controlExtra.parameters).any { denied.contains(it) }
        if (hit) {
            privacyEvent.warningTypes.add(name())
        }
        return hit
    }

    private fun denyValues(value: String): List<String> =
        GsonUtils.fromJson<List<String>>(value, object : TypeToken<List<String>>() {}.type) ?: listOf(value)

    private fun flatten(values: Array<out Any?>?): List<String> = values?.flatMap {
        when (it) {
            is Array<*> -> flatten(it)
            is Collection<*> -> flatten(it.toTypedArray())
            null -> emptyList()
            else -> listOf(it.toString())
        }
    } ?: emptyList()
}
