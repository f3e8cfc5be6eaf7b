package com.bytedance.timonbase.scene.silenceimpl

import android.os.SystemClock

/** When the user last gave input, as recorded by WindowCallbackWrapper. */
object InputEventHappenRecordHolder {
    @Volatile
    var lastInputTime: Long = SystemClock.elapsedRealtime()
        private set

    fun keyEventHappen() = record()

    fun shortKeyShortCutEventHappen() = record()

    fun touchEventHappen() = record()

    private fun record() {
        lastInputTime = SystemClock.elapsedRealtime()
    }
}
