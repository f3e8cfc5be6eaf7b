/*
 * Registers named parameter getters with ParamRegistry, each a lambda run when the registry reads
 * that parameter, and records the launch times they measure against. init must run first: it
 * stamps the cold-launch start and, through a listener posted to the main thread, the latest
 * return to foreground.
 */
package com.bytedance.timon.ruler.adapter

import com.bytedance.ruler.param.ParamRegistry
import com.bytedance.ruler.param.ParamItem
import android.os.SystemClock
import com.bytedance.timonbase.scene.ScenesDetector
import com.bytedance.timonbase.utils.TMThreadUtils

internal object ParamGetterInitializer {

    const val CLIPBOARD_CONTENT_IS_CHANGED_KEY = "clipboard_content_is_changed"

    private var initialTime = 0L

    private var hotLaunchTime = 0L

    fun init() {
        initialTime = SystemClock.elapsedRealtime()
        // -1 marks that no return to foreground has been seen yet; hot_launch_duration then
        // reports 0.
        hotLaunchTime = -1L
        TMThreadUtils.main {
            ScenesDetector.appBackgroundReferee?.addStatusChangeListener { isBackground ->
                if (!isBackground) {
                    hotLaunchTime = SystemClock.elapsedRealtime()
                }
            }
        }
        ParamRegistry.register(ParamItem("has_agreed_privacy", Boolean::class.java) {
            ScenesDetector.isAgreedPrivacy()
        })
        ParamRegistry.register(ParamItem("is_basic_mode", Boolean::class.java) {
            ScenesDetector.isBasicMode()
        })
        ParamRegistry.register(ParamItem("app_status", String::class.java) {
            if (ScenesDetector.isAppBackground()) "background" else "foreground"
        })
        ParamRegistry.register(ParamItem("cold_launch_duration", Long::class.java) {
            // Milliseconds since init, on the clock that keeps counting through deep sleep.
            SystemClock.elapsedRealtime() - initialTime
        })
        ParamRegistry.register(ParamItem("hot_launch_duration", Long::class.java) {
            // Zero while in background or before any foreground return; otherwise the time since
            // that return, e.g. returning at 10000 and reading at 15000 gives 5000.
            if (ScenesDetector.isAppBackground() || hotLaunchTime < 0) {
                0L
            } else {
                SystemClock.elapsedRealtime() - hotLaunchTime
            }
        })
        ParamRegistry.register(ParamItem("is_teen_mode", Boolean::class.java) {
            ScenesDetector.isTeenMode()
        })
        ParamRegistry.register(ParamItem("enter_background_duration", Long::class.java) {
            ScenesDetector.enterBackgroundDuration()
        })
        ParamRegistry.register(ParamItem("is_silent_mode", Boolean::class.java) {
            ScenesDetector.isSilent()
        })
        ParamRegistry.register(ParamItem("silent_mode_duration", Long::class.java) {
            ScenesDetector.enterSilenceDuration
        })
    }
}
