package com.bytedance.helios.common.thread

import android.os.Handler
import android.os.HandlerThread

object BackgroundExecutor {
    private val lazyHandler: Handler by lazy {
        Handler(HandlerThread("helios-background").apply { start() }.looper)
    }

    @JvmStatic
    fun getHandler(): Handler = lazyHandler
}
