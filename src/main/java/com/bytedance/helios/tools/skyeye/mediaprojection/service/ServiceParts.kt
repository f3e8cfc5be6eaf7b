package com.bytedance.helios.tools.skyeye.mediaprojection.service

import android.media.MediaRecorder
import android.os.Binder

/** What a bound client gets: the service itself. */
class ServiceBinder(val service: MediaProjectionService) : Binder()

/** A recorder error ends the recording without keeping it, and reports the failure. */
class RecordErrorListener(private val service: MediaProjectionService) : MediaRecorder.OnErrorListener {
    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        val callback = service.recordingCallback
        service.recordingCallback = null
        service.stopRecording(false)
        callback?.onRecordingFailed()
    }
}
