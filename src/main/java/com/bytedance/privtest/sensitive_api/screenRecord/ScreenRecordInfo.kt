/*
 * Triggers screen-capture framework calls on demand, either directly or, when isReflection is
 * true, through Java reflection. The constructor reads screen width, height and dpi from
 * ResolutionInfo, creates a MediaRecorder and builds a capture intent, and the projection methods
 * reuse these. mediaProjection is assigned only by the direct path of stopMediaProjection, so the
 * reflective stop does something only after a direct call has run. Results of most calls are
 * discarded; only getDrawingCache returns a value.
 */
package com.bytedance.privtest.sensitive_api.screenRecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import android.view.View
import androidx.annotation.RequiresApi
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.ResolutionInfo
import java.lang.reflect.InvocationTargetException

@RequiresApi(Build.VERSION_CODES.R)
class ScreenRecordInfo(private val context: Context) : SensitiveAPIModule(context) {
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private val mediaProjectionManager =
        context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    /**
     * Built once at construction and reused as the result data in both getMediaProjection paths
     * and in stopMediaProjection.
     */
    val mCreateScreenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent()
    private var mediaProjection: MediaProjection? = null
    private var resolutionInfo: ResolutionInfo? = null
    private var mWidth: Int? = null
    private var mHeight: Int? = null
    private var mDpi: Int? = null
    private var mVirtualDisplay: VirtualDisplay? = null
    private var mImageReader: ImageReader? = null
    private var mediaRecorder: MediaRecorder? = null


    /**
     * Fills the dimension fields and the recorder here, so the !! reads in stopMediaProjection do
     * not see null.
     */
    init {
        resolutionInfo = ResolutionInfo(context)
        mWidth = resolutionInfo!!.screenWidth
        mHeight = resolutionInfo!!.screenHeight
        mDpi = resolutionInfo!!.screenDpi
        mediaRecorder = MediaRecorder()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @SensitiveAPIAnnotation(
        moduleVal = "android.media.projection.MediaProjectionManager.createScreenCaptureIntent",
        methodVal = "createScreenCaptureIntent",
        apiID = 102100,
        invokType = 1
    )
    fun createScreenCaptureIntent(isReflection: Boolean = false) {
        // Any exception from either path is caught and printed, and the returned Intent is
        // discarded.
        try {
            if (!isReflection) {
                mediaProjectionManager.createScreenCaptureIntent()
            } else {
                val mediaProjectionManagerClass: Class<*> = MediaProjectionManager::class.java

                // getMethod resolves only public methods, here the overload that takes no
                // arguments.
                val createScreenCaptureIntentMethod = mediaProjectionManagerClass.getMethod("createScreenCaptureIntent")
                createScreenCaptureIntentMethod.invoke(mediaProjectionManager)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(
        moduleVal = "android.media.projection.MediaProjectionManager.getMediaProjection",
        methodVal = "getMediaProjection",
        apiID = 102101,
        invokType = 1
    )
    /**
     * Unlike createScreenCaptureIntent, exceptions propagate to the caller; on the reflective path
     * a failure inside the call arrives wrapped in InvocationTargetException.
     */
    fun getMediaProjection(isReflection: Boolean = false) {
        if (!isReflection) {
            // -1 is the value of Activity.RESULT_OK; the returned projection is not kept.
            mediaProjectionManager.getMediaProjection(-1, mCreateScreenCaptureIntent)
        } else {
            val mediaProjectionManagerClass: Class<*> = MediaProjectionManager::class.java
            val getMediaProjectionMethod = mediaProjectionManagerClass.getMethod("getMediaProjection",Int::class.java, Intent::class.java)
            getMediaProjectionMethod.invoke(mediaProjectionManager, -1, mCreateScreenCaptureIntent)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.view.View",
        methodVal = "getDrawingCache",
        apiID = 102106,
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getDrawingCache(isReflection: Boolean = false, context: Activity): Any? {
        val mDecorView = context.window.decorView
        val mRootView = mDecorView.rootView
        if (!isReflection) {
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mRootView.drawingCache
            } else {
                "Please use the device below Android 9 to execute"
            }
        } else {
            val numberClz: Class<*> = View::class.java
            val getDrawingCacheMethod = numberClz.getMethod("getDrawingCache")
            return getDrawingCacheMethod.invoke(mRootView)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.media.projection.MediaProjection",
        methodVal = "stop",
        apiID = 102102,
        invokType = 1
    )
    @RequiresApi(Build.VERSION_CODES.R)
    fun stopMediaProjection(isReflection: Boolean = false) {
        // The direct path obtains a fresh projection and stores it. It mirrors the display at
        // mWidth x mHeight and mDpi into the recorder's surface, then stops it, so the stop has a
        // live projection to end.
        if (!isReflection) {
            mediaProjection =
                mediaProjectionManager.getMediaProjection(-1, mCreateScreenCaptureIntent)
            mediaProjection?.createVirtualDisplay(
                "ScreenCapture",
                mWidth!!,
                mHeight!!,
                mDpi!!,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mediaRecorder!!.surface,
                null,
                null
            )

            mediaProjection?.stop()
        } else {
            val mediaProjectionClass: Class<*> = MediaProjection::class.java
            val stopMethod = mediaProjectionClass.getMethod("stop")
            // Acts only when an earlier direct call stored a projection; while the field is null,
            // nothing is invoked.
            mediaProjection?.let { stopMethod.invoke(it) }
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.view.PixelCopy",
        methodVal = "request",
        apiID = 102104,
        invokType = 1
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getRequest(isReflection: Boolean = false) {
        // A surface of its own texture is valid without a window, unlike a detached SurfaceView's.
        val surface = Surface(SurfaceTexture(false))
        var bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        if (!isReflection) {
            // Handler() binds to the calling thread's looper, so this must run on a thread that
            // has one, such as the main thread.
            PixelCopy.request(surface, bitmap, object : PixelCopy.OnPixelCopyFinishedListener {
                override fun onPixelCopyFinished(result: Int) {

                }
            }, Handler())
        } else {
            val pixelCopyClass: Class<*> = PixelCopy::class.java
            // The parameter types must match this exact four-argument overload for getMethod to
            // find it.
            val requestMethod = pixelCopyClass.getMethod("request",Surface::class.java, Bitmap::class.java,
                PixelCopy.OnPixelCopyFinishedListener::class.java,
                Handler::class.java)
            // request is static, so the first argument to invoke is ignored as a receiver.
            requestMethod.invoke(
                context,
                surface,
                bitmap,
                object : PixelCopy.OnPixelCopyFinishedListener {
                    override fun onPixelCopyFinished(result: Int) {
                    }
                },
                Handler()
            )
        }
    }
}
