package com.bytedance.helios.api.consumer

import com.bytedance.helios.api.HeliosEnv

/** A performance measure of the SDK itself (e.g. how long init took). */
class ApmEvent(val name: String, val duration: Long, val type: String) {
    companion object {
        const val TYPE_PERF = "perf"

        @JvmStatic
        fun createForPerf(name: String, duration: Long): ApmEvent = ApmEvent(name, duration, TYPE_PERF)
    }
}

/** Sends ApmEvents to the host's event monitor ("helios_apm"), or to the log while none is set. */
object Reporter {
    private const val SERVICE = "helios_apm"

    @JvmStatic
    fun report(event: ApmEvent) {
        val monitor = HeliosEnv.get().eventMonitor
        if (monitor == null) {
            Logger.i("Helios-Apm", "${event.type} ${event.name} ${event.duration}ms")
            return
        }
        monitor.monitorEvent(
            SERVICE,
            mutableMapOf("name" to event.name, "type" to event.type),
            mutableMapOf("duration" to event.duration),
            null
        )
    }
}

/** The SDK's log: the host's ILogger when set, else android.util.Log. */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        HeliosEnv.get().logger?.d(tag, msg, null) ?: android.util.Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        HeliosEnv.get().logger?.i(tag, msg, null) ?: android.util.Log.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String, tr: Throwable? = null) {
        HeliosEnv.get().logger?.w(tag, msg, tr) ?: android.util.Log.w(tag, msg, tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        HeliosEnv.get().logger?.e(tag, msg, tr) ?: android.util.Log.e(tag, msg, tr)
    }
}
