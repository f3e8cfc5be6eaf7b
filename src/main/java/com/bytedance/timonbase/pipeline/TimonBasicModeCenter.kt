package com.bytedance.timonbase.pipeline

/** Switches of the basic-mode pipeline: whether it fuses calls, and its report sample rate. */
object TimonBasicModeCenter {
    @Volatile
    var isFuse: Boolean = false

    @Volatile
    var postSampleRate: Long = 1L
}
