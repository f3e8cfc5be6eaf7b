/*
 * Builds a test screen whose buttons drive microphone recording through AudioRecorder and
 * MediaRecorder and set custom anchor marks. onCreate builds the buttons, then creates the
 * CustomAnchor and both recorders. onClick dispatches on the view id to one of them with null-safe
 * calls. Its lifecycle callbacks and onStop pre-draw step follow the same tracer-then-super
 * pattern as CameraTestActivity.
 */
package com.bytedance.privtrust.sensitive.api.customAnchor

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.microphone.AudioRecorder
import com.bytedance.privtest.sensitive_api.microphone.MediaRecorder
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class MicrophoneTestActivity : SensitiveAPIView() {
    // 声明自己的MediaRecord对象
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Set in onCreate and never cleared here; a null value would make its buttons do nothing.
     */
    private var audioRecorder: AudioRecorder? = null
    private var customAnchor: CustomAnchor? = null


    // 声明按钮ID，从20000001开始
    companion object {
        const val MARK_MICROPHONE_START_BUTTON_ID = 20000001
        const val AUDIORECORD_START_BUTTON_ID = 20000002
        const val AUDIORECORD_STOP_BUTTON_ID = 20000003
        const val MEDIARECORD_START_BUTTON_ID = 20000004
        const val MEDIARECORD_STOP_BUTTON_ID = 20000005
        const val MARK_MICROPHONE_STOP_BUTTON_ID = 20000006
        const val PAGE_B_BUTTON_ID = 20000007
        private val TAG = javaClass.simpleName
    }

    override fun createCurrentAPIModuleList() {
    }

    fun createUI() {
        createButton(mInteractVerticalLeft, MARK_MICROPHONE_START_BUTTON_ID, "markMicrophoneStart")
        createButton(mInteractVerticalRight, AUDIORECORD_START_BUTTON_ID, "StartAudioRecord")
        createButton(mInteractVerticalLeft, AUDIORECORD_STOP_BUTTON_ID, "StopAudioRecord")
        createButton(mInteractVerticalRight, MEDIARECORD_START_BUTTON_ID, "StartMediaRecord")
        createButton(mInteractVerticalLeft, MEDIARECORD_STOP_BUTTON_ID, "StopMediaRecord")
        createButton(mInteractVerticalRight, MARK_MICROPHONE_STOP_BUTTON_ID, "markMicrophoneStop")
        // Uses CameraTestActivity's constant (10000007), so the onClick branch that opens the B
        // page must match that same constant.
        createButton(mInteractVerticalLeft, CameraTestActivity.PAGE_B_BUTTON_ID, "B页面")
    }

    /**
     * Both onClick and onCreate require API level N, a higher level than the camera screen needs.
     */
    @RequiresApi(value = Build.VERSION_CODES.N)
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.getId()) {
            MARK_MICROPHONE_START_BUTTON_ID -> {
                customAnchor?.markMicrophoneStart()
            }
            AUDIORECORD_START_BUTTON_ID -> {
                // Every start press opens the recorder again before recording, so open and start
                // always run as a pair and in that order.
                audioRecorder?.openRecorder()
                audioRecorder?.startRecording()
            }
            AUDIORECORD_STOP_BUTTON_ID -> {
                // Stop only calls stopRecording; the next start press opens the recorder again
                // first.
                audioRecorder?.stopRecording()
            }
            MEDIARECORD_START_BUTTON_ID -> {
                mediaRecorder?.openRecorder()
                mediaRecorder?.startRecording()
            }
            MEDIARECORD_STOP_BUTTON_ID -> {
                mediaRecorder?.stopRecording()
            }
            MARK_MICROPHONE_STOP_BUTTON_ID -> {
                customAnchor?.markMicrophoneStop()
            }
            CameraTestActivity.PAGE_B_BUTTON_ID -> {
                // Opens BMicrophoneTestActivity through the application context.
                startActivity(Intent(applicationContext, BMicrophoneTestActivity::class.java))
            }
        }
    }

    @RequiresApi(value = Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The tracer is notified before super.onCreate, the same order as every other lifecycle
        // callback here.
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        // 初始化界面，并设置按钮ID指向的功能
        createUI()
        // 1. 初始化CustomAnchor
        customAnchor = CustomAnchor(this)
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
        // While the optimizer holds a context, a pre-draw pass is dispatched on the decor view
        // after stopping, and any Throwable is swallowed.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            val context = (this as Activity)
            // This unbraced if covers only the try, so below API 21 the dispatch is skipped.
            if(Build.VERSION.SDK_INT >= 21)
                try {
                    context.window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {}
        }
    }
}
