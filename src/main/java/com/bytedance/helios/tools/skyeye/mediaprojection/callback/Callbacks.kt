package com.bytedance.helios.tools.skyeye.mediaprojection.callback

import android.app.Notification
import java.io.File

/** Gives MediaProjectionService the notification it shows while in the foreground. */
interface NotificationProvider {
    fun getNotification(): Notification
}

/** Hears how a recording of MediaProjectionService ended. */
interface RecordingCallback {
    fun onRecordingFailed()
    fun onRecordingStopped(file: File)
}
