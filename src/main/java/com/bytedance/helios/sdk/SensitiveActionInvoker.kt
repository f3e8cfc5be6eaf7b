package com.bytedance.helios.sdk

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.engine.RuleEngineManager
import com.bytedance.helios.sdk.rule.condition.FrequencyCondition
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result

/**
 * Helios' own handling of a hooked call (hosts extend it). Before the call: the block rules
 * decide, and a blocked call is reported and answered with the rule's value. After the call: the
 * monitor rules mark the event and it goes to the event handlers.
 */
open class SensitiveActionInvoker : ActionInvoker {

    override fun preInvoke(
        apiId: Int, clazz: String?, methodName: String?, target: Any?, args: Array<Any?>?,
        extraMessage: String?, extraInfo: ExtraInfo?
    ): Result {
        val env = HeliosEnvImpl.get()
        if (!env.isEnabled()) return Result(false, null)
        val event = makeEvent(apiId, clazz, methodName, args, extraMessage, extraInfo)
        FrequencyCondition.record(apiId, event.startedTime)
        if (env.skipFilter?.doEventSkip(event, true) == true) return Result(false, null)
        if (RuleEngineManager.validateRules(event, true) && event.controlExtra.interceptResult.first == true) {
            event.eventType = PrivacyEvent.TYPE_INTERCEPT
            report(event)
            return Result(true, event.controlExtra.interceptResult.second)
        }
        return Result(false, null)
    }

    override fun postInvoke(
        apiId: Int, clazz: String?, methodName: String?, target: Any?, args: Array<Any?>?,
        result: Any?, extraInfo: ExtraInfo?, isError: Boolean
    ) {
        val env = HeliosEnvImpl.get()
        if (!env.isEnabled()) return
        val event = makeEvent(apiId, clazz, methodName, args, null, extraInfo)
        if (env.skipFilter?.doEventSkip(event, false) == true) return
        RuleEngineManager.validateRules(event, false)
        report(event)
    }

    private fun makeEvent(
        apiId: Int, clazz: String?, methodName: String?, args: Array<Any?>?, returnType: String?,
        extraInfo: ExtraInfo?
    ): PrivacyEvent {
        val event = PrivacyEvent(
            eventId = apiId, className = clazz?.replace('/', '.') ?: "", memberName = methodName ?: "",
            resourceId = DetectionManager.getApiConfig(apiId)?.resourceId,
            isReflection = extraInfo?.isReflection == true, eventCallThrowable = Throwable()
        )
        event.controlExtra.parameters = args
        event.controlExtra.returnType = returnType
        return event
    }

    private fun report(event: PrivacyEvent) {
        DetectionManager.getActionDetector(event.eventId)
            .invokeAction(event, Throwable("${event.className}.${event.eventName} ${event.eventType}"))
        EventProcessEntrance.handleEvent(event)
    }
}
