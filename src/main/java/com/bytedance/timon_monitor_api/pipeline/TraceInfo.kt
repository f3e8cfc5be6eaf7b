package com.bytedance.timon_monitor_api.pipeline

import com.bytedance.timon.pipeline.TimonComponent

/** The stack and report fields of a basic-mode exception report. */
class TraceInfo(
    var throwable: Throwable,
    val eventName: String,
    val threadName: String,
    val customData: MutableMap<String, String> = mutableMapOf(),
    val filterData: MutableMap<String, String> = mutableMapOf(),
    val reportTag: String? = null,
    var exceptionName: String = "SensitiveApiException",
    var startedExtraInfo: MutableSet<String> = mutableSetOf(),
    var warningTypes: MutableList<String> = mutableListOf(),
    val sampleRate: Int = 1
) : TimonComponent {
    constructor(throwable: Throwable, eventName: String, threadName: String, detectionName: String = "") :
        this(throwable, eventName, threadName, reportTag = detectionName.takeIf { it.isNotEmpty() })

    val eventType: String get() = exceptionName

    /** Name of the detector frame added to the stack: the detection name. */
    val pnsName: String get() = reportTag ?: eventName
}
