/*
 * Captures the given view to a PNG file by one of three techniques, chosen by a string key.
 * saveScreenshot then writes the result to a path from Utils.getScreenshotAddress, which receives
 * the same key. The drawing-cache and draw variants finish synchronously. The PixelCopy variant
 * copies the activity window asynchronously and saves from a callback on a dedicated
 * HandlerThread.
 */
package com.bytedance.privtest.sensitive_api.screenRecord

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.PixelCopy
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtrust.base_component.base.ControllerBase
import com.bytedance.privtrust.base_component.common.Utils
import java.io.FileOutputStream

@RequiresApi(Build.VERSION_CODES.O)
class ViewScreenshotHelper(private val context: Context, private val view: View) : ControllerBase() {

    companion object{
        private val TAG = ViewScreenshotHelper::class.java.simpleName
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect. use closes the stream
     * even on failure, and any error is logged, not rethrown.
     */
    internal fun saveScreenshot(bitmap: Bitmap, type: String = "") {
        try {
            FileOutputStream(Utils.getScreenshotAddress(context, type)).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message, ex)
        }

    }

    fun takeScreenshot(type: String) {
        // Sized from the measured dimensions, so the view must already be measured; a zero width
        // or height makes createBitmap throw. An unrecognised type saves this blank bitmap.
        var bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)

        when (type){
            //  1）getDrawingCache截图
            "getDrawingCache" -> {
                // The cache must be enabled before drawingCache is read; copying it keeps the
                // pixels after the cache is switched off below.
                view.isDrawingCacheEnabled = true
                // 获得屏幕快照
                bitmap = Bitmap.createBitmap(view.drawingCache)
                // 关闭 cache
                view.isDrawingCacheEnabled = false
            }

            //  2）使用 view.draw 进行截图
            "draw" -> {
                val canvas = Canvas(bitmap)
                view.draw(canvas)
            }

            //  3）使用 PixelCopy 进行截图
            "PixelCopy" ->{
                // Each call starts its own thread, and the callback quits it, so the thread lives
                // only until the copy finishes.
                val copyThread = HandlerThread("do nothing").apply {start() }
                // context must be an AppCompatActivity or the cast throws; the source is its whole
                // window, while bitmap keeps the view's measured size.
                PixelCopy.request((context as AppCompatActivity).window,bitmap,object : PixelCopy.OnPixelCopyFinishedListener{
                    override fun onPixelCopyFinished(result: Int) {
                        if (result == PixelCopy.SUCCESS) {
                            saveScreenshot(bitmap, type)
                        } else {
                            Log.e(TAG, "PixelCopy failed: $result")
                        }
                        copyThread.quitSafely()
                    }
                }, Handler(copyThread.looper))
                // Returns early so the blank bitmap is not saved before the asynchronous copy
                // fills it.
                return
            }
        }

        if (bitmap != null) {
            saveScreenshot(bitmap, type)
        }
    }
}
