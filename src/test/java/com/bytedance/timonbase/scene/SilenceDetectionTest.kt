package com.bytedance.timonbase.scene

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.bytedance.timonbase.scene.silenceimpl.DecorViewInfiltrator
import com.bytedance.timonbase.scene.silenceimpl.WindowCallbackWrapper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SilenceDetectionTest {

    @Test
    fun aTouchOnAWindowShownAfterTheInstallEndsTheSilence() {
        assertTrue(DecorViewInfiltrator.install())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(activity.window.callback is WindowCallbackWrapper)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScenesDetector.SILENCE_THRESHOLD_MS + 1))
        assertTrue(ScenesDetector.isSilent())

        val now = SystemClock.uptimeMillis()
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

        assertFalse(ScenesDetector.isSilent())
        assertTrue(ScenesDetector.enterSilenceDuration < ScenesDetector.SILENCE_THRESHOLD_MS)
    }
}
