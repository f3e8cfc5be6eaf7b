package com.bytedance.timon_monitor_impl.util

/** Stack helpers for reports. */
object StackTraceUtils {
    private val SELF_PREFIXES = listOf(
        "com.bytedance.timon_monitor_impl.",
        "com.bytedance.timonbase.pipeline.",
        "com.bytedance.timon.pipeline.",
        "com.bytedance.helios.statichook."
    )

    /** Drops the monitor's own leading frames, so the trace starts at the app code that made the call. */
    fun getAndRemoveSelfStack(throwable: Throwable): Throwable {
        val frames = throwable.stackTrace
        val first = frames.indexOfFirst { frame -> SELF_PREFIXES.none { frame.className.startsWith(it) } }
        if (first > 0) {
            throwable.stackTrace = frames.copyOfRange(first, frames.size)
        }
        return throwable
    }
}
