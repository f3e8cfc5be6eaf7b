/*
 * Activity that drives a Camera2 helper from test buttons and shows its preview in a TextureView.
 * onCreate builds the buttons and the view, creates the helper and asks it for the back camera id.
 * The open button passes that id and onCamOpen as a callback, and onCamOpen captures the view's
 * SurfaceTexture. The preview buttons then size that texture to the view and wrap it in a Surface
 * for the helper. Lifecycle overrides report to ActivityTracer first, and onStop reaches
 * super.onStop only through the companion helper and onStopTwin.
 */
package com.bytedance.privtrust.sensitive.api.camera

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.camera.Camera2
import com.bytedance.privtrust.base_component.common.Utils
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class CameraTesting2 : SensitiveAPIView() {
    /**
     * Stays null if the Camera2 constructor throws the VerifyError caught in onCreate, and every
     * button branch dereferences it with !!.
     */
    private var cam2: Camera2? = null
    /**
     * Set once in onCreate from getBackCameraId and passed unchanged to each openCamera call.
     */
    private var cameraId: String? = null

    /**
     * Null until onCamOpen runs, so a preview button pressed before the camera opens hits
     * texture!! and the catch logs the exception.
     */
    private var texture: SurfaceTexture? = null
    private var textureView: TextureView? = null

    override fun createCurrentAPIModuleList() {
    }

    /**
     * Buttons alternate between the left and right columns, and the TextureView is added last with
     * 400 passed as its size argument.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun createUI() {
        createButton(mInteractVerticalLeft, OPEN_CAM_BUTTON_ID, "OpenCam2")
        createButton(mInteractVerticalRight, CLOSE_CAM_BUTTON_ID, "CloseCam2")

        createButton(mInteractVerticalLeft, START_PREVIEW_1_BUTTON_ID, "StartPreview1")
        createButton(mInteractVerticalRight, START_PREVIEW_2_BUTTON_ID, "StartPreview2")

        createButton(mInteractVerticalLeft, PREVIEW_TORCH_ON_BUTTON_ID, "PreviewTorchOn")
        createButton(mInteractVerticalRight, PREVIEW_TORCH_OFF_BUTTON_ID, "PreviewTorchOff")

        createButton(mInteractVerticalLeft, STOP_PREVIEW_BUTTON_ID, "TopPreview")
        createButton(
            mInteractVerticalRight,
            TORCH_ON_BUTTON_ID, "TorchOn"
        )
        createButton(
            mInteractVerticalLeft,
            TORCH_OFF_BUTTON_ID, "TorchOff"
        )

        textureView = TextureView(this)
        addVewInWindowSpace(textureView, 400)
    }

    override fun onClick(view: View) {
        super.onClick(view)

        // Branches match the companion ids 80 to 88, which stay distinct because each is
        // OPEN_CAM_BUTTON_ID plus a different offset.
        when (view.id) {
            OPEN_CAM_BUTTON_ID -> {
                // The open request is a lambda handed to Utils.delayExecution with
                // executionLatencyTime, and onCamOpen is the completion callback given to
                // openCamera.
                Utils.delayExecution({
                    cam2!!.openCamera(cameraId) {
                        onCamOpen()
                    }
                }, executionLatencyTime)
            }
            CLOSE_CAM_BUTTON_ID -> {
                Utils.delayExecution({
                    cam2!!.releaseCamera()
                }, executionLatencyTime)
            }
            START_PREVIEW_1_BUTTON_ID -> {
                Log.d(TAG, "btn_camera2_start_preview_1 pressed.")
                try {
                    // The buffer is sized to the view's current pixel width and height before the
                    // Surface is built, so the frames match the view.
                    texture!!.setDefaultBufferSize(
                        textureView!!.width, textureView!!.height)
                    // The two preview buttons differ only in this last argument, 2 here and 1 for
                    // StartPreview2.
                    cam2!!.startPreview(Surface(texture), null, 2)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                    return
                }
            }
            START_PREVIEW_2_BUTTON_ID -> {
                Log.d(TAG, "btn_camera2_start_preview_2 pressed.")
                try {
                    texture!!.setDefaultBufferSize(
                        textureView!!.width, textureView!!.height
                    )
                    cam2!!.startPreview(Surface(texture), null, 1)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                    return
                }
            }
            // Unlike the other camera branches, the preview torch calls have no try/catch and no
            // delay.
            PREVIEW_TORCH_ON_BUTTON_ID -> cam2!!.setPreviewTorchOn()
            PREVIEW_TORCH_OFF_BUTTON_ID -> cam2!!.setPreviewTorchOff()
            STOP_PREVIEW_BUTTON_ID -> {
                Log.d(TAG, "btn_camera2_stop_preview pressed.")
                try {
                    cam2!!.stopPreview()
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                    return
                }
            }
            TORCH_ON_BUTTON_ID -> try {
                Utils.delayExecution({
                    cam2!!.setTorchOn()
                }, executionLatencyTime)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            TORCH_OFF_BUTTON_ID -> try {
                Utils.delayExecution({
                    cam2!!.setTorchOff()
                }, executionLatencyTime)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        createUI()

        try {
            cam2 = Camera2(this)
            // If the constructor succeeds but this call throws, cam2 is set while cameraId stays
            // null.
            cameraId = cam2!!.getBackCameraId()
        } catch (e: VerifyError) {
            Toast.makeText(this, "Camera2 not available. Is the system version below Android 5?", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        // The ?. call skips release when the helper was never created.
        cam2?.releaseCamera()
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
        // super.onStop is not called here; the companion helper calls it through onStopTwin before
        // its pre-draw step.
        onStopWithPreDrawDispatch(this)
    }

    fun onCamOpen() {
        // If the texture is not ready yet, it is set later by onSurfaceTextureAvailable on the
        // listener below.
        if (textureView!!.isAvailable) {
            texture = textureView!!.surfaceTexture
        }
        // Each camera open installs a new listener in place of any earlier one.
        textureView!!.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                texture = textureView!!.surfaceTexture
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the view release the SurfaceTexture when it drops it.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    /**
     * Exists so the companion function, which cannot call super on this instance, can run
     * Activity.onStop.
     */
    fun onStopTwin() {
        super.onStop()
    }

    companion object {
        /**
         * Consecutive ids from 80 to 88, so StartPreview2 is 80 + 8 = 88.
         */
        const val OPEN_CAM_BUTTON_ID = 80
        const val CLOSE_CAM_BUTTON_ID = OPEN_CAM_BUTTON_ID + 1
        const val PREVIEW_TORCH_ON_BUTTON_ID = OPEN_CAM_BUTTON_ID + 2
        const val PREVIEW_TORCH_OFF_BUTTON_ID = OPEN_CAM_BUTTON_ID + 3
        const val STOP_PREVIEW_BUTTON_ID = OPEN_CAM_BUTTON_ID + 4
        const val TORCH_ON_BUTTON_ID = OPEN_CAM_BUTTON_ID + 5
        const val TORCH_OFF_BUTTON_ID = OPEN_CAM_BUTTON_ID + 6
        const val START_PREVIEW_1_BUTTON_ID = OPEN_CAM_BUTTON_ID + 7
        const val START_PREVIEW_2_BUTTON_ID = OPEN_CAM_BUTTON_ID + 8

        private val TAG = CameraTesting2::class.java.simpleName

        // Runs the real onStop, then forces a pre-draw pass on the decor view when the optimizer is active.
        fun onStopWithPreDrawDispatch(testing: CameraTesting2) {
            testing.onStopTwin()
            if (EnterTransitionCrashOptimizer.getContext() != null) {
                val activity: Activity = testing
                // Every Throwable from the pre-draw dispatch is swallowed, so onStop finishes even
                // if the decor view is not ready.
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        activity.window.decorView.viewTreeObserver.dispatchOnPreDraw()
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }
}
