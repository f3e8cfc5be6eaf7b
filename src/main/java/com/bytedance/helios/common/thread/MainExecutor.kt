package com.bytedance.helios.common.thread

import android.os.Handler
import android.os.Looper

object MainExecutor {
    private val lazyHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getHandler(): Handler = lazyHandler
}
