package com.bytedance.timonbase.scene.silenceimpl

import android.os.Process
import android.os.SystemClock

/** When the user last gave input, as recorded by WindowCallbackWrapper (the process start until then). */
object InputEventHappenRecordHolder {
    @Volatile
    var lastInputTime: Long = Process.getStartElapsedRealtime()
        private set

    fun keyEventHappen() = record()

    fun shortKeyShortCutEventHappen() = record()

    fun touchEventHappen() = record()

    private fun record() {
        lastInputTime = SystemClock.elapsedRealtime()
    }
}
