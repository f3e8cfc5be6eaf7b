package com.bytedance.timonbase.scene

import android.os.SystemClock
import com.bytedance.timon.foundation.interfaces.TimonBackgroundReferee
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.scene.silenceimpl.InputEventHappenRecordHolder

/** The app's current scene: consent, modes, background and user silence. */
object ScenesDetector {
    /** No input for this long counts as silence. */
    const val SILENCE_THRESHOLD_MS = 60_000L

    private var agreedPrivacyReferee: (() -> Boolean)? = null

    private var teenModeReferee: (() -> Boolean)? = null

    /** Tells foreground and background; TimonSdk.init installs one that follows the activities. */
    @Volatile
    var appBackgroundReferee: TimonBackgroundReferee? = null

    fun registerAgreedPrivacyReferee(referee: () -> Boolean) {
        agreedPrivacyReferee = referee
    }

    fun registerTeenModeReferee(referee: () -> Boolean) {
        teenModeReferee = referee
    }

    fun getAgreedPrivacyReferee(): (() -> Boolean)? = agreedPrivacyReferee

    /** False while no referee can tell. */
    fun isAgreedPrivacy(): Boolean = agreedPrivacyReferee?.invoke() ?: false

    fun isBasicMode(): Boolean = TMEnv.basicModeEnable

    fun isTeenMode(): Boolean = teenModeReferee?.invoke() ?: false

    fun isAppBackground(): Boolean = appBackgroundReferee?.isAppBackground ?: false

    /** Time since the app went to background; 0 in foreground. */
    fun enterBackgroundDuration(): Long {
        val referee = appBackgroundReferee ?: return 0L
        if (!referee.isAppBackground) return 0L
        return System.currentTimeMillis() - referee.enterBackgroundTimeStamp()
    }

    /** Time since the last user input (or since recording began). */
    val enterSilenceDuration: Long
        get() = SystemClock.elapsedRealtime() - InputEventHappenRecordHolder.lastInputTime

    fun isSilent(): Boolean = enterSilenceDuration >= SILENCE_THRESHOLD_MS

    fun getAppMode(): String = when {
        isBasicMode() -> "basic"
        isTeenMode() -> "teen"
        else -> "normal"
    }
}
