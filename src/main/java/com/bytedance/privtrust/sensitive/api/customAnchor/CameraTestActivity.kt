/*
 * Builds a test screen whose buttons drive camera calls and custom anchor marks. onCreate builds
 * the buttons first and then creates the CustomAnchor, Camera1 and Camera2 helpers. onClick
 * matches the clicked view's id against the companion constants and calls one helper through a
 * null-safe call, so a helper that was never created is skipped. Each lifecycle callback notifies
 * ActivityTracer before calling super.
 */
package com.bytedance.privtrust.sensitive.api.customAnchor

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.camera.Camera1
import com.bytedance.privtest.sensitive_api.camera.Camera2
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class CameraTestActivity: SensitiveAPIView() {
    // 声明自己的Camera对象
    private var camera1: Camera1? = null
    /**
     * Stays null when its constructor throws VerifyError in onCreate, and then both Camera2
     * buttons do nothing.
     */
    private var camera2: Camera2? = null
    /**
     * Read once in onCreate and passed to every Camera2 open; it stays null if getBackCameraId
     * throws the caught VerifyError after camera2 was set.
     */
    private var cameraId: String? = null
    private var customAnchor: CustomAnchor? = null

    // 声明按钮ID，从10000001开始
    companion object {
        private val TAG: String = javaClass.simpleName
        const val MARK_CAMERA_START_BUTTON_ID = 10000001
        const val CAMERA1_OPEN_BUTTON_ID = 10000002
        const val CAMERA1_RELEASE_BUTTON_ID = 10000003
        const val CAMERA2_OPEN_BUTTON_ID = 10000004
        const val CAMERA2_RELEASE_BUTTON_ID = 10000005
        const val MARK_CAMERA_STOP_BUTTON_ID = 10000006
        /**
         * MicrophoneTestActivity also uses this constant (10000007) for its own B page button, so
         * changing it changes the id on both screens.
         */
        const val PAGE_B_BUTTON_ID = 10000007
    }

    override fun createCurrentAPIModuleList() {
    }

    /**
     * Buttons alternate between the left and right columns; each id given here must match a branch
     * in onClick or the button does nothing.
     */
    fun createUI() {
        createButton(mInteractVerticalLeft, MARK_CAMERA_START_BUTTON_ID, "markCameraStart")
        createButton(mInteractVerticalRight, CAMERA1_OPEN_BUTTON_ID, "OpenCamera1")
        createButton(mInteractVerticalLeft, CAMERA1_RELEASE_BUTTON_ID, "ReleaseCamera1")
        createButton(mInteractVerticalRight, CAMERA2_OPEN_BUTTON_ID, "OpenCamera2")
        createButton(mInteractVerticalLeft, CAMERA2_RELEASE_BUTTON_ID, "ReleaseCamera2")
        createButton(mInteractVerticalRight, MARK_CAMERA_STOP_BUTTON_ID, "markCameraStop")
        createButton(mInteractVerticalLeft, PAGE_B_BUTTON_ID, "B页面")
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onClick(view: View) {
        // The base class handles the click before this id dispatch runs.
        super.onClick(view)
        when (view.id) {
            MARK_CAMERA_START_BUTTON_ID -> {
                // The mark calls are separate buttons from the camera calls, so the user sets the
                // order of mark, open, release and stop by pressing them.
                customAnchor?.markCameraStart()
            }
            CAMERA1_OPEN_BUTTON_ID -> {
                camera1?.openCamera()
            }
            CAMERA1_RELEASE_BUTTON_ID -> {
                camera1?.releaseCamera()
            }
            CAMERA2_OPEN_BUTTON_ID -> {
                camera2?.openCamera(cameraId)
            }
            CAMERA2_RELEASE_BUTTON_ID -> {
                camera2?.releaseCamera()
            }
            MARK_CAMERA_STOP_BUTTON_ID -> {
                customAnchor?.markCameraStop()
            }
            PAGE_B_BUTTON_ID -> {
                // Opens the second page through the application context.
                startActivity(Intent(applicationContext, BCameraTestActivity::class.java))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The tracer sees the creation before super.onCreate runs; the other callbacks keep the
        // same tracer-then-super order.
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        // 初始化界面，并设置按钮ID指向的功能
        createUI()
        // 1. 初始化自己的Camera对象
        customAnchor = CustomAnchor(this)
        camera1 = Camera1(this)
        // Only VerifyError is caught, so any other exception from Camera2 setup still ends
        // onCreate.
        try {
            camera2 = Camera2(this)
            cameraId = camera2!!.getBackCameraId()
        } catch (e: VerifyError) {
            Toast.makeText(this, "Camera2 not available. Is the system version below Android 5?", Toast.LENGTH_SHORT).show()
        }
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
        // After stopping, and only while the optimizer holds a context, a pre-draw pass is
        // dispatched on the window's decor view, and any Throwable from it is dropped.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            val context = (this as Activity)
            // This if has no braces and governs only the try below, so on API levels below 21
            // nothing is dispatched.
            if(Build.VERSION.SDK_INT >= 21)
            try {
                context.window.decorView.viewTreeObserver.dispatchOnPreDraw()
            } catch (e: Throwable) {}
        }
    }

}
