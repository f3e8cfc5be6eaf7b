package com.bytedance.helios.tools.skyeye.mediaprojection.manager

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.DisplayMetrics
import android.widget.Toast
import com.bytedance.helios.tools.skyeye.mediaprojection.callback.NotificationProvider
import com.bytedance.helios.tools.skyeye.mediaprojection.callback.RecordingCallback
import com.bytedance.helios.tools.skyeye.mediaprojection.service.MediaProjectionService
import com.bytedance.helios.tools.skyeye.mediaprojection.service.ServiceBinder
import java.io.File

/**
 * The tool's screen recorder: asks for screen capture, and with the granted result binds
 * MediaProjectionService, starts the projection and records until [stop], which keeps the file.
 */
class FileNames private constructor() : NotificationProvider, RecordingCallback {
    private var context: Context? = null
    private var service: MediaProjectionService? = null
    private var connection: ServiceConnection? = null
    private var metrics: DisplayMetrics? = null

    fun requestProjection(activity: Activity) {
        context = activity.applicationContext
        metrics = activity.resources.displayMetrics
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE)
    }

    /** The result of [requestProjection], handed on by the screen that asked. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, enableRecord: Boolean) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return
        val appContext = context ?: return
        val metrics = metrics ?: return
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val s = (binder as ServiceBinder).service
                service = s
                s.setNotificationProvider(this@FileNames)
                s.startProjection(resultCode, data, metrics, enableRecord)
                s.startRecording(this@FileNames)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
            }
        }
        stop()
        connection = conn
        appContext.bindService(Intent(appContext, MediaProjectionService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    /** Ends the recording, keeping its file, and lets the service go. */
    fun stop() {
        service?.stopRecording(true)
        connection?.let { context?.unbindService(it) }
        connection = null
        service = null
    }

    override fun getNotification(): Notification {
        val ctx = context!!
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(CHANNEL, "Screen recording", NotificationManager.IMPORTANCE_LOW)
            ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            Notification.Builder(ctx, CHANNEL)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(ctx)
        }
        return builder.setContentTitle("SkyEye")
            .setContentText("Recording the screen")
            .setSmallIcon(android.R.drawable.presence_video_online)
            .build()
    }

    override fun onRecordingFailed() {
        context?.let { Toast.makeText(it, "Screen recording failed", Toast.LENGTH_SHORT).show() }
    }

    override fun onRecordingStopped(file: File) {
        context?.let { Toast.makeText(it, "Screen recording saved: $file", Toast.LENGTH_LONG).show() }
    }

    companion object {
        const val REQUEST_CODE = 10086
        private const val CHANNEL = "skyeye_recording"
        private val instance = FileNames()

        @JvmStatic
        fun getInstance(): FileNames = instance
    }
}
