package com.bytedance.helios.api.consumer

import com.bytedance.helios.api.config.ControlConfig
import com.bytedance.timon.pipeline.TimonComponent

/**
 * One observed sensitive call as the SDK's systems, rules and handlers see it.
 * `eventType` is "SensitiveApiException" for a reported call and "SensitiveApiInterceptException"
 * once a rule blocked it; `permissionResult` stays -3 until the permission check ran.
 */
class PrivacyEvent(
    val eventId: Int,
    val className: String = "",
    val memberName: String = "",
    val resourceId: String? = null,
    val isReflection: Boolean = false,
    var eventType: String = TYPE_SENSITIVE_API,
    val startedTime: Long = System.currentTimeMillis(),
    val eventThreadName: String = Thread.currentThread().name,
    val eventCallThrowable: Throwable? = null
) : TimonComponent {
    val eventName: String get() = memberName
    val controlExtra = ControlExtra()
    val warningTypes: MutableSet<String> = LinkedHashSet()
    val startedExtraInfo: MutableMap<String, Any?> = LinkedHashMap()
    val matrixFactors: MutableSet<Map<String, *>> = LinkedHashSet()
    val engineLogTrace: MutableList<EngineLog> = ArrayList()
    var permissionResult: Int = PERMISSION_UNCHECKED
    var permissionNames: List<String>? = null
    var throwable: Throwable? = null
    var eventSubType: String? = null
    var bpeaInfo: BPEAInfo? = null

    val eventCallStackStr: String
        get() = (throwable ?: eventCallThrowable)?.stackTraceToString() ?: ""

    override fun toString(): String =
        "PrivacyEvent(id=$eventId, $className.$memberName, type=$eventType, warnings=$warningTypes)"

    companion object {
        const val TYPE_SENSITIVE_API = "SensitiveApiException"
        const val TYPE_INTERCEPT = "SensitiveApiInterceptException"
        const val PERMISSION_UNCHECKED = -3
    }
}

/** The rule side of an event: the ApiInfo/ControlConfig that hit, and the intercept decision. */
class ControlExtra {
    var apiInfo: Any? = null
    var controlConfig: Any? = null
    val hitControlConfigs: MutableList<ControlConfig> = ArrayList()
    val extra: MutableMap<String, Any?> = LinkedHashMap()
    /** (intercepted, value handed back instead of the real result). */
    var interceptResult: Pair<Any?, Any?> = Pair(false, null)
    var returnType: String? = null
    var parameters: Array<out Any?>? = null
    val ruleModels: MutableList<Any> = ArrayList()
}

/** What one rule-engine run saw and decided for an event. */
class EngineLog(
    val inputFactors: Map<String, Any?>? = null,
    val usedBaseFactors: Map<String, Any?>? = null,
    val hitRules: List<HitRule> = listOf(),
    val hitStrategies: List<String> = listOf()
)

class HitRule(val key: String, val config: Map<String, Any> = LinkedHashMap())

/** The tokens of the business entry that made the call. */
class BPEAInfo(val certToken: String?, val entryToken: String? = null)

/** Receives the events the SDK reports, in order of [stage]. */
interface EventHandler {
    fun stage(): Int
    fun handleEvent(event: PrivacyEvent)
}

/* Extra facts of a logged event, as the debug tools store them. */
class FrequencyExtra

class AnchorExtra

class ClosureExtra

/** The custom-anchor case a log belongs to (the tools name it by this short name). */
class e_2
