package ri

import com.bytedance.timonbase.scene.ScenesDetector

/**
 * Stand-in for the host's privacy gate (package `ri`) that the woven process-list calls ask: open
 * once the user has agreed to the privacy policy, as the Timon scene detector records it; while
 * closed, callers answer with the app's own process only.
 */
object PrivacyGate {
    @JvmStatic
    fun enabled(): Boolean = ScenesDetector.isAgreedPrivacy()
}
