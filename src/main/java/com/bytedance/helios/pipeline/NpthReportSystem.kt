package com.bytedance.helios.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IExceptionMonitor
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/**
 * Reports an event that rules marked (warning types) or blocked to the host's exception monitor,
 * as a throwable with the call's stack and the event's facts.
 */
@ComponentDeps(required = [PrivacyEvent::class])
class NpthReportSystem(private val exceptionMonitor: IExceptionMonitor) : TimonSystem {
    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.getComponent<PrivacyEvent>()
        if (event.warningTypes.isEmpty() && event.eventType != PrivacyEvent.TYPE_INTERCEPT) return true
        val throwable = event.throwable ?: event.eventCallThrowable ?: Throwable(event.eventType)
        val data = linkedMapOf(
            "eventId" to event.eventId.toString(),
            "eventName" to event.eventName,
            "eventType" to event.eventType,
            "warningTypes" to event.warningTypes.joinToString(","),
            "threadName" to event.eventThreadName
        )
        event.startedExtraInfo.forEach { (k, v) -> data[k] = v.toString() }
        exceptionMonitor.monitorThrowable(throwable, "${event.className}.${event.eventName}", data)
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "NpthReportSystem"
    }
}
