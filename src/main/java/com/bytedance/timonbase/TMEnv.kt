package com.bytedance.timonbase

import android.app.Application

/** Process-wide state and switches of the Timon SDK; TimonSdk.init fills them. */
object TMEnv {
    @Volatile
    var application: Application? = null

    var DEBUG: Boolean = false

    /** Lifecycle services read their init switches from the local init config. */
    var isInitOpt: Boolean = false

    /** Services start through delayAsyncInit instead of init. */
    var enableDelayInit: Boolean = false

    var enableHeliosService: Boolean = true
    var enablePipeline: Boolean = true
    var basicModeEnable: Boolean = false
    var enableReadPhoneStateDowngrade: Boolean = false
    var enableRulerParamGetEarlier: Boolean = false
    var enableRunningProcessDowngrade: Boolean = false
    var enableTimonToken: Boolean = true

    @Volatile
    var initialed: Boolean = false
}
