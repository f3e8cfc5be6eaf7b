/*
 * Sets up an activity screen whose buttons drive one shared Camera1 instance through open,
 * preview, lock, torch and release calls, plus a simulated crash and a floating-view request.
 * onCreate calls createUI to build the buttons, and onClick dispatches on the tapped view's id.
 * The nullable insCamera1 field is shared by every camera branch: open and torch-on assign it, the
 * other camera buttons act only when it is non-null, and onDestroy releases it. Each lifecycle
 * override reports to ActivityTracer before calling super.
 */
package com.bytedance.privtrust.sensitive.api.camera

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.annotation.RequiresApi
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.camera.Camera1
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class CameraTesting1 : SensitiveAPIView() {
    companion object {
        private val TAG = javaClass.simpleName
        /**
         * These ids are matched against view.id in onClick, so each must differ from every other
         * view id on this screen; 89 and 90 are unused here.
         */
        const val CAM1_FLASHLIGHT_REPEAT_BUTTON_ID = 80
        const val CAMERA1_OPEN_BUTTON_ID = 81
        const val CAMERA1_CLOSE_BUTTON_ID = 82
        const val CAMERA1_START_PREVIEW_BUTTON_ID = 83
        const val CAMERA1_STOP_PREVIEW_BUTTON_ID = 84
        const val CAMERA1_LOCK_BUTTON_ID = 85
        const val CAMERA1_UNLOCK_BUTTON_ID = 86
        const val CAMERA1_TORCH_ON_BUTTON_ID = 87
        const val CAMERA1_TORCH_OFF_BUTTON_ID = 88
        const val CRASH_BUTTON_ID = 91
        const val FLOATING_VIEW_BUTTON_ID = 92
    }

    /**
     * Left empty because this screen builds its buttons in createUI instead.
     */
    override fun createCurrentAPIModuleList() {}

    /**
     * Buttons alternate between the left and right columns in call order, so reordering these
     * calls moves buttons between columns.
     */
    fun createUI() {
        createButton(mInteractVerticalLeft, CAMERA1_OPEN_BUTTON_ID, "OpenCam1")
        createButton(mInteractVerticalRight, CAMERA1_CLOSE_BUTTON_ID, "CloseCam1")
        createButton(mInteractVerticalLeft, CAM1_FLASHLIGHT_REPEAT_BUTTON_ID, "Cam1FlashlightRepeat")
        createButton(mInteractVerticalRight, CAMERA1_START_PREVIEW_BUTTON_ID, "Cam1StartPreview")
        createButton(mInteractVerticalLeft, CAMERA1_STOP_PREVIEW_BUTTON_ID, "Cam1StopPreview")
        createButton(mInteractVerticalRight, CAMERA1_LOCK_BUTTON_ID, "Cam1Lock")
        createButton(mInteractVerticalLeft, CAMERA1_UNLOCK_BUTTON_ID, "Cam1Unlock")
        createButton(mInteractVerticalRight, CAMERA1_TORCH_ON_BUTTON_ID, "Cam1TorchOn")
        createButton(mInteractVerticalLeft, CAMERA1_TORCH_OFF_BUTTON_ID, "Cam1TorchOff")
        createButton(mInteractVerticalRight, CRASH_BUTTON_ID, "Crash")
        createButton(mInteractVerticalLeft, FLOATING_VIEW_BUTTON_ID, "FloatingView")
    }

    /**
     * Null until the open or torch-on branch assigns it. The close branch calls releaseCamera but
     * leaves the reference set, while open clears it and replaces it.
     */
    internal var insCamera1: Camera1? = null
    /**
     * Becomes true on the first tap of the floating-view button whether or not the settings screen
     * grants anything, so the second tap shows the floating view.
     */
    private var mIsOverlayPermission = false

    @RequiresApi(18)
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            CAMERA1_OPEN_BUTTON_ID -> {
                // Camera work in this and several other branches is handed to Utils.delayExecution
                // with executionLatencyTime rather than run inline.
                Utils.delayExecution({
                    insCamera1?.releaseCamera()
                    insCamera1 = null
                    // Any earlier instance is released, then replaced by this assignment. Close
                    // releases only the instance held at that moment.
                    insCamera1 = Camera1(this@CameraTesting1)
                    insCamera1!!.openCamera()
                }, executionLatencyTime)
            }

            CAMERA1_CLOSE_BUTTON_ID -> {
                Utils.delayExecution({
                    if (insCamera1 != null) {
                        insCamera1!!.releaseCamera()
                    }
                }, executionLatencyTime)
            }

            // Each repetition turns the torch on, sleeps 200 ms on the thread running the lambda,
            // then turns it off. The safe calls make a repetition do nothing when no camera
            // exists.
            CAM1_FLASHLIGHT_REPEAT_BUTTON_ID -> Utils.delayExecution({ Utils.repeatExecution({ insCamera1?.setTorchOn(); Thread.sleep(200); insCamera1?.setTorchOff() }) }, executionLatencyTime)
            // Preview, lock and unlock run at once on click, without delayExecution.
            CAMERA1_START_PREVIEW_BUTTON_ID -> {
                if (insCamera1 != null) {
                    insCamera1!!.startPreview()
                }
            }

            CAMERA1_STOP_PREVIEW_BUTTON_ID -> {
                if (insCamera1 != null) {
                    insCamera1!!.stopPreview()
                }
            }

            CAMERA1_LOCK_BUTTON_ID -> if (insCamera1 != null) {
                insCamera1!!.lockCamera()
            }

            CAMERA1_UNLOCK_BUTTON_ID -> if (insCamera1 != null) {
                insCamera1!!.unlockCamera()
            }

            // Unlike the open branch, this creates a Camera1 without calling openCamera before
            // switching the torch on.
            CAMERA1_TORCH_ON_BUTTON_ID -> Utils.delayExecution({
                if (insCamera1 == null) {
                    insCamera1 = Camera1(this@CameraTesting1)
                }
                insCamera1!!.setTorchOn()
            }, executionLatencyTime)

            CAMERA1_TORCH_OFF_BUTTON_ID -> Utils.delayExecution({
                if (insCamera1 != null) {
                    insCamera1!!.setTorchOff()
                }
            }, executionLatencyTime)

            CRASH_BUTTON_ID -> Utils.crashSimulation()
            FLOATING_VIEW_BUTTON_ID -> if (mIsOverlayPermission) {
                showFloatingView()
            } else {
                // The overlay-permission settings action needs API 23 (M). Below that, no intent
                // is launched, but the flag below is still set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    intent.data = Uri.parse("package:$packageName")
                    // Request code 1000 has no onActivityResult handler in this class, so the
                    // result of the settings screen is ignored.
                    startActivityForResult(intent, 1000)
                }
                mIsOverlayPermission = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        createUI()
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        // Releases the camera before super.onDestroy runs. The field itself is not set back to
        // null.
        insCamera1?.releaseCamera()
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
        // Dispatch a pre-draw pass on the decor view once the activity has stopped
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            // The pre-draw dispatch runs only on API 21 and above, and any Throwable it raises is
            // caught and discarded.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }
}
