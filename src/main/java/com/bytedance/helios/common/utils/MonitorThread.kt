package com.bytedance.helios.common.utils

import android.os.Handler
import android.os.HandlerThread

/** The SDK's background thread for reports and slow pipeline work. */
object MonitorThread {
    private val lazyHandler: Handler by lazy {
        Handler(HandlerThread("helios-monitor").apply { start() }.looper)
    }

    @JvmStatic
    fun getHandler(): Handler = lazyHandler
}
