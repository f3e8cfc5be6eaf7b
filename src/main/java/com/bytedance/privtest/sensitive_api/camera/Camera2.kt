/*
 * Drives one Camera2 device for a test screen: it opens a camera on a background HandlerThread,
 * streams a repeating preview into a caller's Surface, switches the torch, and tears everything
 * down. openCamera stores the id, checks permission, picks or starts a thread, and requests the
 * open, either directly or through reflection. The state callback's onOpened stores the device and
 * runs the caller's callback, so startPreview and the flash methods depend on that callback having
 * run. startPreview keeps the request builder and the session, which setPreviewFlash and
 * stopPreview reuse. releaseCamera closes the device, session and reader, then quits the thread.
 */
package com.bytedance.privtest.sensitive_api.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.Method

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2(private val context: Context) : SensitiveAPIModule(context) {
    companion object {
        private val TAG = Camera2::class.java.simpleName
        private const val IMAGE_BUFFER_SIZE = 3
    }

    /**
     * Id from the last openCamera call, even one that stopped at the permission check;
     * getCharacteristic uses it by default and releaseCamera clears it.
     */
    private var camId: String? = null
    /**
     * Thread whose looper receives device callbacks; releaseCamera quits it even when the caller
     * supplied it.
     */
    private var cameraThread: HandlerThread? = null
    /**
     * Handler for session callbacks and repeating requests, chosen in startPreview and reused by
     * setPreviewFlash.
     */
    internal var cameraHandler: Handler? = null
    /**
     * Set as soon as the open request is issued, before onOpened has stored a device; startPreview
     * checks only this flag.
     */
    private var isCameraOpen = false
    // Image reader that handles still image capture.
    private var mImageReader: ImageReader? = null
    /**
     * Assigned in onConfigured; setPreviewFlash treats null as no preview running.
     */
    internal var mCaptureSession: CameraCaptureSession? = null
    private val mCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * Kept after startPreview so setPreviewFlash can change FLASH_MODE on the same request and
     * submit it again.
     */
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Assigned only in onOpened; releaseCamera closes it but does not reset it to null.
     */
    internal var mCameraDevice: CameraDevice? = null
    private val format = ImageFormat.JPEG
    /**
     * Created on first use, and only below API 23, where CameraManager has no setTorchMode.
     */
    private var flashLightControl: Camera1? = null

    // Helios privacy hooks wrap the sensitive call; the hook may skip it.
    private fun closeDevice(mDevice: CameraDevice) {
        a_2.a(100201)
        // When the first element of the returned pair is true, the method returns and close is not
        // called.
        if (a_2.a(mDevice, arrayOf<Any?>(), 100201, "void", false, null).first as Boolean) return
        // The calls before and after close take the same device and an empty argument array.
        a_2.a(null, mDevice, arrayOf<Any?>(), 100205,
                "com_bytedance_privtest_sensitive_api_camera_Camera2_android_hardware_camera2_CameraDevice_close(Landroid/hardware/camera2/CameraDevice;)V")
        mDevice.close()
        a_2.a(null, mDevice, arrayOf<Any?>(), 100201,
                "com_bytedance_privtest_sensitive_api_camera_Camera2_android_hardware_camera2_CameraDevice_close(Landroid/hardware/camera2/CameraDevice;)V")
    }

    /**
     * The open runs asynchronously; its result reaches cb on the given handler's thread, not the
     * caller's.
     */
    private fun openCameraViaManager(manager: CameraManager, camId: String, cb: CameraDevice.StateCallback, handler: Handler) {
        a_2.a(100206)
        if (a_2.a(manager, arrayOf<Any?>(camId, cb, handler), 100206, "void", false, null).first as Boolean) return
        manager.openCamera(camId, cb, handler)
        a_2.a(null, manager, arrayOf<Any?>(camId, cb, handler), 100206,
                "com_bytedance_privtest_sensitive_api_camera_Camera2_android_hardware_camera2_CameraManager_openCamera(Landroid/hardware/camera2/CameraManager;Ljava/lang/String;Landroid/hardware/camera2/CameraDevice\$StateCallback;Landroid/os/Handler;)V")
    }

    /**
     * Gets its result one of two ways: if the first element of the pair is true it returns the
     * second element and never calls method, otherwise it invokes method with args spread as
     * separate arguments and passes the result to a_2.a before returning it.
     */
    private fun invokeMethod(method: Method, receiver: Any?, args: Array<Any?>): Any? {
        a_2.a(110000)
        val pair = a_2.a(method, arrayOf<Any?>(receiver, args), 110000, "java.lang.Object", true,
                "com_bytedance_privtest_sensitive_api_camera_Camera2_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        if (pair.first as Boolean) return pair.second
        val result = method.invoke(receiver, *args)
        a_2.a(result, method, arrayOf<Any?>(receiver, args),
                "com_bytedance_privtest_sensitive_api_camera_Camera2_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        return result
    }

    private fun getCameraStateCallback(cameraId: String, callBack: () -> Unit): CameraDevice.StateCallback {
        return object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                a_2.a(100200)
                // When this check returns early, mCameraDevice stays unset and the caller's
                // callback never runs.
                if (a_2.a(this, arrayOf<Any?>(device), 100200, "void", false, null).first as Boolean) return
                a_2.a(this, arrayOf<Any?>(device), 100200,
                        "onOpened(Landroid/hardware/camera2/CameraDevice;)V")
                mCameraDevice = device
                callBack()
            }

            /**
             * Only logs; the stale device remains in mCameraDevice.
             */
            override fun onDisconnected(camera: CameraDevice) {
                Log.w(TAG, "Camera $cameraId has been disconnected")
            }

            override fun onError(camera: CameraDevice, error: Int) {
                // Maps the code to a label, e.g. ERROR_CAMERA_IN_USE on camera "0" logs "Camera 0
                // error: (code) Camera in use"; nothing is closed here.
                val error_verbal = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                val exc = RuntimeException("Camera $cameraId error: ($error) $error_verbal")
                Log.e(TAG, exc.message, exc)
            }
        }
    }

    private fun getCharacteristic(cameraId: String? = camId): CameraCharacteristics? {
        // A null id returns null instead of reaching CameraManager, which throws for ids it does
        // not know.
        cameraId ?: return null
        return mCameraManager.getCameraCharacteristics(cameraId)
    }

    private fun getSessionStateCallback(builder: CaptureRequest.Builder, repeatingMode: Int): CameraCaptureSession.StateCallback {
        return object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // If the device is gone by the time configuration finishes, the session is not
                // kept and no request starts.
                if (mCameraDevice == null) return
                mCaptureSession = session
                try {
                    // Any nonzero repeatingMode selects setRepeatingBurst with a one-element list
                    // and zero selects setRepeatingRequest; both repeat the same single request
                    // built now.
                    if (repeatingMode != 0) {
                        Log.d(TAG, "Preview starting using `setRepeatingBurst`")
                        mCaptureSession?.setRepeatingBurst(listOf(builder.build()), null, cameraHandler)
                        Log.d(TAG, "Preview started")
                    } else {
                        Log.d(TAG, "Preview starting using `setRepeatingRequest`")

                        mCaptureSession?.setRepeatingRequest(builder.build(), null, cameraHandler)
                        Log.d(TAG, "Preview started")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                val exc = RuntimeException("Camera ${mCameraDevice!!.id} session configuration failed")
                Log.e(TAG, exc.message, exc)
            }
        }
    }

    private fun setFlashlightMode(on: Boolean = true, cameraId: String? = null) {
        // setTorchMode exists from API 23; older devices fall back to Camera1.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mCameraManager.cameraIdList.forEach {
                    // Both public callers pass no cameraId, so every id passes this test and each
                    // camera reporting a flash is switched.
                    if (cameraId == null || camId == cameraId) {
                        val characteristics = mCameraManager.getCameraCharacteristics(it)
                        val available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)!!
                        if (available) {
                            mCameraManager.setTorchMode(it, on)
                        }
                    }
                }
            } catch (exc: CameraAccessException) {
                Log.e(TAG, exc.message, exc)
            }
        } else {
            // Needs the context to be an Activity or the cast throws; the torch changes only if
            // Camera1 reports its camera open, otherwise nothing happens.
            flashLightControl = flashLightControl ?: Camera1(context as Activity)
            if (on && flashLightControl!!.isCameraOpened()) {
                flashLightControl!!.setTorchOn()
            } else if (flashLightControl!!.isCameraOpened()) {
                flashLightControl!!.setTorchOff()
            }
        }
    }

    private fun setPreviewFlash(flashOn: Boolean) {
        // A stored session implies startPreview has run, so the builder used below is already set.
        if (mCaptureSession == null) {
            Toast.makeText(context as AppCompatActivity, "Preview is not available.", Toast.LENGTH_SHORT).show()
            return
        }
        previewRequestBuilder!!.set(CaptureRequest.FLASH_MODE, if (flashOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
        // Replaces the running repeating request, so the new FLASH_MODE applies from the next
        // frames.
        mCaptureSession!!.setRepeatingRequest(previewRequestBuilder!!.build(), null, cameraHandler)
    }

    /**
     * Returns the first id whose LENS_FACING is BACK, or null when none is; the return inside
     * forEach leaves the whole method.
     */
    fun getBackCameraId(): String? {
        mCameraManager.cameraIdList.forEach {
            val characteristics = getCharacteristic(it) ?: return null
            val orientation = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (orientation != null && orientation == CameraCharacteristics.LENS_FACING_BACK) return it
        }
        return null
    }
    /**
     * Requests the open and returns before the device exists; callBack runs later on the camera
     * thread once onOpened stores the device.
     */
    @SensitiveAPIAnnotation(apiID = 100200, methodVal = "openCamera", invokType = 2, moduleVal = "android.hardware.camera2.CameraManager")

    @SuppressLint("MissingPermission")
    fun openCamera(camId: String?, cameraThread: HandlerThread? = null, useReflection: Boolean = false, callBack: () -> Unit = {}) {
        camId ?: return
        this.camId = camId
        // Without permission it returns quietly, leaving camId already updated.
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) return

        // A supplied thread is used as is and must already be started; otherwise a new one is
        // started after quitting any thread held from before.
        val thread = cameraThread ?: HandlerThread("CameraHandler").apply {
            this@Camera2.cameraThread?.quitSafely()
            start()
        }
        this.cameraThread = thread
        val handler = Handler(this.cameraThread!!.looper)
        Log.d(TAG, "Opening Camera2 ${if (useReflection) "using reflection" else ""}.")
        // Both branches call CameraManager.openCamera(String, StateCallback, Handler); in the
        // reflective branch an exception thrown by that call comes back wrapped in
        // InvocationTargetException.
        if (!useReflection) this.openCameraViaManager(mCameraManager, camId, getCameraStateCallback(camId, callBack), handler) else
            invokeMethod(
                    CameraManager::class.java.getMethod("openCamera",
                            String::class.java,
                            CameraDevice.StateCallback::class.java,
                            Handler::class.java
                    ),
                    mCameraManager,
                    arrayOf(camId, getCameraStateCallback(camId, callBack),
                            handler))
        Log.d(TAG, "Camera2 opened ${if (useReflection) "using reflection" else ""}.")
        // Marks the camera open although onOpened may not have run yet.
        isCameraOpen = true
    }
    /**
     * Closes in order device, session, reader, then resets flags; an exception skips the rest of
     * the try block, but the thread is still quit below.
     */
    @SensitiveAPIAnnotation(apiID = 100201, methodVal = "releaseCamera", invokType = 1, moduleVal = "android.hardware.camera2.CameraDevice")

    fun releaseCamera(useReflection: Boolean = false) {
        try {
            Log.d(TAG, "Closing Camera2.")
            if (!useReflection) {
                mCameraDevice?.let(this::closeDevice)
            } else {
                invokeMethod(CameraDevice::class.java.getMethod("close"), mCameraDevice, arrayOf())
            }
            Log.d(TAG, "Camera2 closed.")
            if (mCaptureSession != null) {
                Log.d(TAG, "Closing repeating session.")
                mCaptureSession!!.close()
                Log.d(TAG, "Repeating session closed.")
                mCaptureSession = null
            }
            mImageReader?.close()
            mImageReader = null
            isCameraOpen = false
            camId = null
        } catch (exc: Exception) {
            Log.e(TAG, exc.message, exc)
        }
        // quitSafely lets messages already queued on the looper finish before it stops.
        cameraThread?.quitSafely()
        cameraThread = null
    }


    /**
     * Changes only the preview request's flash, so it needs a running session, unlike setTorchOff
     * and setTorchOn.
     */
    fun setPreviewTorchOff() {
        setPreviewFlash(false)
    }

    fun setPreviewTorchOn() {
        setPreviewFlash(true)
    }

    /**
     * Goes through CameraManager torch mode or Camera1 and does not need a preview session.
     */
    fun setTorchOff() {
        setFlashlightMode(false)
    }

    fun setTorchOn() {
        setFlashlightMode()
    }

    /**
     * Must run after onOpened has stored the device; ae_mode true starts the preview with the
     * torch lit.
     */
    fun startPreview(surface: Surface, cameraHandler: Handler? = null, repeatingMode: Int = 0, ae_mode: Boolean = false) {
        if (!isCameraOpen) return
        // A caller handler takes precedence; without one, cameraThread must still be alive from
        // openCamera.
        this.cameraHandler = cameraHandler ?: Handler(this@Camera2.cameraThread!!.looper)
        // This builds and stores the preview request and starts a session for it. setPreviewFlash
        // later reuses and resubmits it.
        previewRequestBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(surface)
            set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON)
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            set(
                    CaptureRequest.FLASH_MODE,
                    if (ae_mode) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
            )
        }
        // The session's only output is the preview surface, which matches the single target added
        // to the request.
        mCameraDevice!!.createCaptureSession(listOf(surface),
                getSessionStateCallback(previewRequestBuilder!!, repeatingMode), this.cameraHandler)
    }

    /**
     * Stops repeating but keeps the session, so setPreviewFlash can restart the stream; a null
     * session throws and is only logged.
     */
    fun stopPreview() {
        try {
            Log.d(TAG, "Preview stopping")
            mCaptureSession!!.stopRepeating()
            Log.d(TAG, "Preview stopped")
        } catch (exc: Exception) {
            Log.e(TAG, exc.message, exc)
        }
    }

}
