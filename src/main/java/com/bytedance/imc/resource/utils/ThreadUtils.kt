/*
 * Runs lambdas on the shared normal-thread executor or posts them to the main looper through one
 * lazily created Handler.
 */
package com.bytedance.imc.resource.utils

import android.os.Handler
import android.os.Looper
import com.bytedance.imc.resource.thread.IMCExecutor

private val mainHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}

internal fun postInBackgroundThread(runnable: () -> Unit) {
    IMCExecutor.normalThreadExecutor.execute(runnable)
}

internal fun postInMainThread(runnable: () -> Unit) {
    mainHandler.post(runnable)
}
