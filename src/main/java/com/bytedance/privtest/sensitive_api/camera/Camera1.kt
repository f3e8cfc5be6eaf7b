/*
 * Wraps one android.hardware.Camera handle and drives it through open, preview, flash, lock and
 * release. State lives in the handle, an opened flag and a marker saying the torch path opened the
 * camera itself. setTorchOn opens the camera and starts a torch preview when no camera is held,
 * and setTorchOff releases it later only if that marker is set. Most calls log exceptions instead
 * of throwing and do nothing when no camera is held.
 */
package com.bytedance.privtest.sensitive_api.camera

import android.app.Activity
import android.hardware.Camera
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

class Camera1(private val context: Activity) : SensitiveAPIModule(context) {
    private var insCamera: Camera? = null
    private var isCamOpened = false
    /**
     * Set only by setTorchOn when it had to open the camera, and cleared by releaseCamera. So
     * setTorchOff never releases a camera opened by an explicit openCamera call.
     */
    private var shouldCloseCam = false

    companion object {
        private val TAG: String = Camera1::class.java.simpleName
    }

    /**
     * Returns null when no camera is held, which makes setFlashlightMode return early and
     * startPreview skip every camera call.
     */
    private fun getParams(): Camera.Parameters? {
        return if (insCamera == null)
            null
        else
            insCamera?.getParameters()

    }

    /**
     * exam whether camera opened or not.
     */
    fun isCameraOpened(): Boolean {
        return isCamOpened
    }

    /**
     * lock camera to avoid being used by other programs.
     */
    @SensitiveAPIAnnotation(
        apiID = 100104,
        invokType = 1,
        methodVal = "lock",
        moduleVal = "android.hardware.Camera"
    )
    /**
     * Does nothing when no camera is held, and an exception from lock is logged rather than
     * thrown.
     */
    fun lockCamera() {
        try {
            insCamera?.lock()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * open camera.
     */
    @SensitiveAPIAnnotation(
        apiID = 100100,
        invokType = 1,
        methodVal = "open",
        moduleVal = "android.hardware.Camera"
    )
    fun openCamera(useReflection: Boolean = false) {
        // On a failed permission check it returns without touching insCamera or the flags.
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return
        }
        try {
            insCamera = if (!useReflection) {
                Camera.open()
            } else {
                val openMethod = Camera::class.java.getMethod("open")
                // open is static, so invoke gets a null receiver, and the result is cast back to
                // Camera?.
                openMethod.invoke(null) as Camera?
            }

            // Reached only if open did not throw.
            isCamOpened = true
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * release camera resource.
     */
    @SensitiveAPIAnnotation(
        apiID = 100101,
        invokType = 1,
        methodVal = "release",
        moduleVal = "android.hardware.Camera"
    )
    fun releaseCamera(useReflection: Boolean = false) {
        try {
            if (!useReflection) {
                insCamera?.release()
            } else {
                val releaseMethod = Camera::class.java.getMethod("release")
                releaseMethod.invoke(insCamera)
            }

            isCamOpened = false
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        // These run after the try block, so the handle and torch marker reset even when release
        // throws; in that case isCamOpened keeps its old value.
        insCamera = null
        shouldCloseCam = false
    }

    /**
     * Set camera flash mode.
     * @param mode values: "off", "on", "auto", "torch", "red-eye".
     */
    fun setFlashlightMode(mode: String) {
        val params = getParams() ?: return

        val supportedFlashModes = listOf("off", "on", "auto", "torch", "red-eye")
        // Any other string is ignored without error, e.g. "TORCH" in capitals leaves the mode
        // unchanged.
        if (supportedFlashModes.contains(mode)) {
            params?.flashMode = mode
            insCamera?.setParameters(params)
        }
    }

    /**
     * turn off camera flash, releasing the camera if it was opened for the torch.
     */
    @SensitiveAPIAnnotation(
        apiID = 100302,
        invokType = 1,
        methodVal = "FLASH_MODE_OFF",
        moduleVal = "android.hardware.Camera"
    )
    fun setTorchOff() {
        if (insCamera != null) {
            setFlashlightMode(Camera.Parameters.FLASH_MODE_OFF)
            // Releases only when setTorchOn opened the camera, so a camera the caller opened stays
            // held with the flash off.
            if (shouldCloseCam) releaseCamera()
        }
    }

    /**
     * turn on camera flash, opening the camera and starting preview if needed.
     */
    @SensitiveAPIAnnotation(
        apiID = 100300,
        invokType = 1,
        methodVal = "FLASH_MODE_TORCH",
        moduleVal = "android.hardware.Camera"
    )
    fun setTorchOn() {
        if (insCamera == null) {
            openCamera()
            // True only if openCamera produced a handle; if the permission check or open failed,
            // nothing is marked for release and startPreview does nothing.
            shouldCloseCam = insCamera != null
            startPreview(true)
        } else {
            // With a camera already held, only the flash mode changes and no preview is started.
            setFlashlightMode(Camera.Parameters.FLASH_MODE_TORCH)
        }
    }


    /**
     * start previewing camera
     *
     * @param turnOn whether the torch is switched on for the preview
     */
    @SensitiveAPIAnnotation(
        apiID = 100102,
        invokType = 2,
        methodVal = "startPreview",
        moduleVal = "android.hardware.Camera"
    )
    fun startPreview(turnOn: Boolean = false) {
        try {
            val params = getParams()
            // Changes the mode only across the torch boundary. For example, turnOn=false keeps
            // "auto" as "auto", but turns "torch" into "off".
            if (turnOn && params?.flashMode != Camera.Parameters.FLASH_MODE_TORCH) {
                params?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else if (!turnOn && params?.flashMode == Camera.Parameters.FLASH_MODE_TORCH) {
                params?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            // The parameters are written back before the preview starts, so the torch setting
            // applies with it.
            insCamera?.setParameters(params)
            insCamera?.startPreview()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }


    /**
     * stop previewing camera.
     */
    @SensitiveAPIAnnotation(
        apiID = 100103,
        invokType = 1,
        methodVal = "stopPreview",
        moduleVal = "android.hardware.Camera"
    )
    fun stopPreview() {
        try {
            insCamera?.stopPreview()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * unlock camera so other processes can use it.
     */
    @SensitiveAPIAnnotation(
        apiID = 100105,
        invokType = 1,
        methodVal = "unlock",
        moduleVal = "android.hardware.Camera"
    )
    fun unlockCamera() {
        try {
            insCamera?.unlock()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }
}
