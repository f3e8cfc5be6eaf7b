package com.bytedance.timonbase

import com.bytedance.timon.foundation.TimonFoundation

/** SDK log entry; the trailing values are appended to the message. */
object TMLogger {
    fun d(tag: String, msg: String, vararg extra: Any?) {
        TimonFoundation.logger.d(tag, join(msg, extra), extra.firstOrNull { it is Throwable } as? Throwable)
    }

    fun i(tag: String, msg: String, vararg extra: Any?) {
        TimonFoundation.logger.i(tag, join(msg, extra), extra.firstOrNull { it is Throwable } as? Throwable)
    }

    fun e(tag: String, msg: String, vararg extra: Any?) {
        TimonFoundation.logger.e(tag, join(msg, extra), extra.firstOrNull { it is Throwable } as? Throwable)
    }

    private fun join(msg: String, extra: Array<out Any?>): String =
        if (extra.isEmpty()) msg else msg + extra.filter { it !is Throwable }.joinToString(" ", " ")
}
