package com.bytedance.timonbase

import com.bytedance.timonsdk.TimonConfig

/** What the host hands to TimonSdk.init beside channel, aid and device id. */
class TMInitialExtra @JvmOverloads constructor(
    val appVersion: String? = null,
    val updateVersionCode: Long = 0L,
    val versionCode: Long = 0L,
    val timonConfig: TimonConfig? = null,
    val enableApiControl: Boolean = false,
    val extraParams: Map<String, String>? = null,
    val delayInitSeconds: Int = 0,
    val enableDelayInit: Boolean = false
)
