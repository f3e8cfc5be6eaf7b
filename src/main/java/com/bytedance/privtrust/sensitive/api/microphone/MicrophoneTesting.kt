/*
 * Provides a screen that runs open, release, start and stop on an AudioRecorder and a
 * MediaRecorder from buttons, plus a button that shows a floating view once the overlay flag is
 * set. onCreate builds the buttons through createUI and then creates both recorders for this
 * activity. onClick maps each button id to one recorder call and defers it through
 * Utils.delayExecution with executionLatencyTime. Each lifecycle callback reports to
 * ActivityTracer before calling super, and onStop also runs a pre-draw pass on the window.
 */
package com.bytedance.privtrust.sensitive.api.microphone

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.microphone.AudioRecorder
import com.bytedance.privtest.sensitive_api.microphone.MediaRecorder
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

@RequiresApi(Build.VERSION_CODES.N)
class MicrophoneTesting : SensitiveAPIView() {

    /**
     * Null until onCreate assigns it; the click handlers use !! and so depend on onCreate having
     * run first.
     */
    private var mediaRecorder: MediaRecorder? = null

    private var audioRecorder: AudioRecorder? = null

    /**
     * Left empty, so this screen adds no API modules to the base list.
     */
    override fun createCurrentAPIModuleList() {

    }

    /**
     * Buttons alternate between the left and right columns, so each open button sits beside its
     * release button and each start beside its stop; the ninth, FloatingView, is on the left with
     * no partner.
     */
    fun createUI() {

        createButton(mInteractVerticalLeft, OPEN_AUDIO_RECORD_BUTTON_ID, "OpenAudioRecord")
        createButton(mInteractVerticalRight, RELEASE_AUDIO_RECORD_BUTTON_ID, "ReleaseAudioRecord")
        createButton(mInteractVerticalLeft, START_AUDIO_RECORD_BUTTON_ID, "StartAudioRecord")
        createButton(mInteractVerticalRight, STOP_AUDIO_RECORD_BUTTON_ID, "StopAudioRecord")
        createButton(mInteractVerticalLeft, OPEN_M_MEDIA_RECORD_BUTTON_ID, "Open_M_MediaRecord")
        createButton(mInteractVerticalRight, RELEASE_M_MEDIA_RECORD_BUTTON_ID, "Release_M_MediaRecord")
        createButton(mInteractVerticalLeft, START_M_MEDIA_RECORD_BUTTON_ID, "Start_M_MediaRecord")
        createButton(mInteractVerticalRight, STOP_M_MEDIA_RECORD_BUTTON_ID, "Stop_M_MediaRecord")
        createButton(mInteractVerticalLeft, FLOATING_VIEW_BUTTON_ID, "FloatingView")

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            OPEN_AUDIO_RECORD_BUTTON_ID -> {
                // The lambda reads audioRecorder only when it runs after the delay, not at tap
                // time; the same holds for every recorder branch below.
                Utils.delayExecution(
                    { audioRecorder!!.openRecorder() },
                    executionLatencyTime
                )

            }
            RELEASE_AUDIO_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    { audioRecorder!!.releaseRecorder() },
                    executionLatencyTime
                )

            }
            START_AUDIO_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        audioRecorder!!.startRecording()
                    },
                    executionLatencyTime
                )

            }
            STOP_AUDIO_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    {
                        audioRecorder!!.stopRecording()
                    },
                    executionLatencyTime
                )

            }
            OPEN_M_MEDIA_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    { mediaRecorder!!.openRecorder() },
                    executionLatencyTime
                )

            }
            RELEASE_M_MEDIA_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    { mediaRecorder!!.releaseRecorder() },
                    executionLatencyTime
                )

            }
            START_M_MEDIA_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    { mediaRecorder!!.startRecording() },
                    executionLatencyTime
                )

            }
            STOP_M_MEDIA_RECORD_BUTTON_ID -> {
                Utils.delayExecution(
                    { mediaRecorder!!.stopRecording() },
                    executionLatencyTime
                )

            }
            FLOATING_VIEW_BUTTON_ID -> {
                // Once the flag is true, taps go straight to showFloatingView without checking the
                // permission again.
                if (mIsOverlayPermission) {
                    showFloatingView()
                } else {
                    // Below API 23 no settings screen is opened, yet the flag below is still set,
                    // so the next tap shows the floating view.
                    if (Build.VERSION.SDK_INT >= 23) {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:$packageName")
                        startActivityForResult(intent, 1000)
                    }
                    // Set right after the request is sent, before any result comes back.
                    mIsOverlayPermission = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        // Buttons are created before the recorders; clicks are only delivered after onCreate
        // returns, by which time both fields are non-null.
        createUI()

        mediaRecorder = MediaRecorder(this)
        audioRecorder = AudioRecorder(this)
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        ActivityTracer.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityTracer.onResume(this)
        super.onResume()
    }

    override fun onStart() {
        ActivityTracer.onStart(this)
        super.onStart()
    }

    override fun onStop() {
        ActivityTracer.onStop(this)
        super.onStop()
        // Flush pending pre-draw listeners once the activity is stopped
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Any Throwable from the dispatch is swallowed so that stopping the activity
                // cannot fail here.
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Starts false for each new instance and is only ever set to true, in the FloatingView branch
     * of onClick.
     */
    private var mIsOverlayPermission: Boolean = false//是否有悬浮窗权限

    companion object {

        /**
         * The ids form a consecutive run: open audio 80, release 81, start 82, stop 83, the four
         * media ids 84 to 87, and FloatingView 88; adding an id in between shifts every later
         * value.
         */
        const val OPEN_AUDIO_RECORD_BUTTON_ID = 80

        const val RELEASE_AUDIO_RECORD_BUTTON_ID = OPEN_AUDIO_RECORD_BUTTON_ID + 1

        const val START_AUDIO_RECORD_BUTTON_ID = RELEASE_AUDIO_RECORD_BUTTON_ID + 1

        const val STOP_AUDIO_RECORD_BUTTON_ID = START_AUDIO_RECORD_BUTTON_ID + 1

        const val OPEN_M_MEDIA_RECORD_BUTTON_ID = STOP_AUDIO_RECORD_BUTTON_ID + 1

        const val RELEASE_M_MEDIA_RECORD_BUTTON_ID = OPEN_M_MEDIA_RECORD_BUTTON_ID + 1

        const val START_M_MEDIA_RECORD_BUTTON_ID = RELEASE_M_MEDIA_RECORD_BUTTON_ID + 1

        const val STOP_M_MEDIA_RECORD_BUTTON_ID = START_M_MEDIA_RECORD_BUTTON_ID + 1

        const val FLOATING_VIEW_BUTTON_ID = STOP_M_MEDIA_RECORD_BUTTON_ID + 1

    }
}
