package com.bytedance.timonbase.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The SDK's threads: the main thread, one background handler thread and a worker pool. */
object TMThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val thread by lazy { HandlerThread("timon-handler").apply { start() } }

    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun getHandlerThread(): HandlerThread = thread

    /** Runs [block] on the main thread: at once when already there, else posted. */
    @JvmStatic
    fun main(block: () -> Unit) {
        if (isMainThread()) block() else mainHandler.post(block)
    }

    @JvmStatic
    fun postDelay(delayMillis: Long, block: () -> Unit) {
        mainHandler.postDelayed(block, delayMillis)
    }

    @JvmStatic
    fun async(block: () -> Unit) {
        executor.execute(block)
    }
}
