package com.bytedance.timonbase.cache

import com.bytedance.timonbase.utils.TMThreadUtils

/** Runs deferred checks and reports off the calling thread. */
object TMCacheTaskManager {
    fun delayCheck(block: () -> Unit) {
        TMThreadUtils.async(block)
    }

    fun delayReport(block: () -> Unit) {
        TMThreadUtils.async(block)
    }
}
