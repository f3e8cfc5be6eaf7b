package com.bytedance.timonbase.report

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Collects API-call events and cache hits until they are reported together. */
object TMReportCache {
    class ApiCallEvent(
        val apiId: Int,
        val timestamp: Long,
        val heliosEnabled: Boolean,
        val isBasicMode: Boolean,
        val isMainThread: Boolean,
        val isIntercept: Boolean,
        val cost: Long,
        val timonInitialed: Boolean
    )

    @Volatile
    var reportApiCallEnable: Boolean = false

    private const val MAX_EVENTS = 1000

    private val events = ArrayList<ApiCallEvent>()

    val hitIntercept = ConcurrentHashMap<Int, AtomicInteger>()
    val hitReport = ConcurrentHashMap<Int, AtomicInteger>()

    fun append(event: ApiCallEvent) {
        synchronized(events) {
            if (events.size < MAX_EVENTS) events.add(event)
        }
    }

    /** Hands out the collected events and empties the cache. */
    fun drain(): List<ApiCallEvent> = synchronized(events) { events.toList().also { events.clear() } }

    fun addHitIntercept(apiId: Int) {
        hitIntercept.getOrPut(apiId) { AtomicInteger() }.incrementAndGet()
    }

    fun addHitReport(apiId: Int) {
        hitReport.getOrPut(apiId) { AtomicInteger() }.incrementAndGet()
    }
}
