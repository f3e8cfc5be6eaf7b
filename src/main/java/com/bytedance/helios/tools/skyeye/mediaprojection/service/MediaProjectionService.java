/*
 * Turns a screen-capture grant into a MediaProjection and records the screen into an MP4 file in
 * the app's external cache. A client binds through ServiceBinder and may set a
 * NotificationProvider. It then calls startProjection with the grant result before startRecording,
 * and stopRecording ends a take and hands the file to the RecordingCallback. The projection,
 * virtual display and recorder fields are shared across these calls; the virtual display is
 * created once and then re-pointed at each new recorder surface. onDestroy stops any take without
 * saving and releases the display and projection.
 */
package com.bytedance.helios.tools.skyeye.mediaprojection.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bytedance.helios.sdk.utils.ServiceLifecycle;
import com.bytedance.helios.tools.skyeye.mediaprojection.callback.NotificationProvider;
import com.bytedance.helios.tools.skyeye.mediaprojection.callback.RecordingCallback;
import com.bytedance.helios.tools.skyeye.mediaprojection.util.FileNames;

import java.io.File;

public class MediaProjectionService extends Service {

    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    private VirtualDisplay virtualDisplay;

    private DisplayMetrics displayMetrics;

    private NotificationProvider notificationProvider;

    private MediaRecorder mediaRecorder;

    private File outputFile;

    /**
     * Set by startProjection; while false, every start and stop request only reports failure.
     */
    private boolean recordEnabled;

    /**
     * True from a successful mediaRecorder.start() until stopRecording finishes; it blocks a
     * second start and a stop while idle.
     */
    private boolean recording;

    /**
     * Replaced on each startRecording call and cleared to null after a completed stop.
     */
    RecordingCallback recordingCallback;

    @RequiresApi(api = 21)
    public final void startProjection(int resultCode, @Nullable Intent data,  @NonNull DisplayMetrics metrics, boolean enableRecord) {
        displayMetrics = metrics;
        recordEnabled = enableRecord;
        if (data == null) {
            stopSelf();
        } else {
            NotificationProvider provider = notificationProvider;
            if (provider != null) {
                // Foreground mode is entered only if a provider was set beforehand, so
                // setNotificationProvider has to come before this call.
                startForeground(10086, provider.getNotification());
            }
            this.projectionManager = (MediaProjectionManager)getSystemService("media_projection");
            MediaProjectionManager managerTmp = projectionManager;
            if (managerTmp == null) {
                stopSelf();
            } else {
                mediaProjection = managerTmp.getMediaProjection(resultCode, data);
                if (mediaProjection == null) {
                    stopSelf();
                }
            }
        }
    }

    public final void setNotificationProvider(@NonNull NotificationProvider notificationProvider) {
        this.notificationProvider = notificationProvider;
    }

    @RequiresApi(api = 21)
    public final void startRecording(@NonNull RecordingCallback callback) {
        recordingCallback = callback;
        if (!recordEnabled) {
            RecordingCallback recordingCallbackTmp = recordingCallback;
            if (recordingCallbackTmp != null) {
                recordingCallbackTmp.onRecordingFailed();
            }
            return;
        }
        if (recording) {
            RecordingCallback recordingCallbackTmp = recordingCallback;
            if (recordingCallbackTmp != null) {
                recordingCallbackTmp.onRecordingFailed();
            }
            return;
        }
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;
        // Files go into a Movies folder under the external cache directory; mkdirs makes sure it
        // exists before the recorder opens the path.
        File directory = new File(getExternalCacheDir(), Environment.DIRECTORY_MOVIES);
        directory.mkdirs();
        outputFile = new File(directory, FileNames.create("MediaRecorder") + ".mp4");
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder
        // settings, then prepare, then start.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(60);
        // The bit rate is 5 bits per pixel each second; for 1080x1920 that is 5*1080*1920 =
        // 10,368,000 bps.
        mediaRecorder.setVideoEncodingBitRate(5 * width * height);
        mediaRecorder.setOnErrorListener((MediaRecorder.OnErrorListener)(new RecordErrorListener(this)));
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            if (recordingCallback != null) {
                recordingCallback.onRecordingFailed();
            }
            return;
        }

        // The virtual display mirrors the screen into the recorder's input surface; later takes
        // keep the display and only swap in the new recorder's surface.
        if (virtualDisplay == null) {
            virtualDisplay = mediaProjection.createVirtualDisplay("MediaRecorder", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        } else {
            virtualDisplay.setSurface(mediaRecorder.getSurface());
        }

        mediaRecorder.start();
        // The flag is set only after start, so a failed prepare leaves the service ready for
        // another attempt.
        recording = true;
    }

    /**
     * Reports failure if recording was never enabled, no recorder exists or no take is running.
     * Otherwise it stops, resets and releases the recorder, and it hands the file to the callback
     * only when save is true; the file is not deleted here.
     */
    public final void stopRecording(boolean save) {
        if (!recordEnabled) {
            RecordingCallback recordingCallbackTmp = recordingCallback;
            if (recordingCallbackTmp != null) {
                recordingCallbackTmp.onRecordingFailed();
            }
            return;
        }
        if (mediaRecorder == null) {
            RecordingCallback recordingCallbackTmp = recordingCallback;
            if (recordingCallbackTmp != null) {
                recordingCallbackTmp.onRecordingFailed();
            }
            return;
        }
        if (!recording) {
            RecordingCallback recordingCallbackTmp = recordingCallback;
            if (recordingCallbackTmp != null) {
                recordingCallbackTmp.onRecordingFailed();
            }
            return;
        }
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        RecordingCallback recordingCallbackTmp = recordingCallback;
        if (recordingCallbackTmp != null && save == true) {
            recordingCallbackTmp.onRecordingStopped(outputFile);
        }
        // Clearing the per-take state lets the next startRecording begin with a new file and
        // callback.
        outputFile = null;
        recording = false;
        recordingCallback = null;
    }

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        // Each bind returns a new ServiceBinder that wraps this instance.
        return (IBinder)(new ServiceBinder(this));
    }

    @Override
    @RequiresApi(api = 21)
    public void onDestroy() {
        // Passing false ends a running take without reporting a file, before the display it draws
        // into is released.
        stopRecording(false);

        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            this.virtualDisplay = null;
        }

        MediaProjection mediaProjection = this.mediaProjection;
        if (mediaProjection != null) {
            mediaProjection.stop();
            this.mediaProjection = null;
        }

        if (projectionManager != null) {
            projectionManager = null;
        }

        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The start is handed to ServiceLifecycle first. The value 2 is Service.START_NOT_STICKY,
        // so the system does not recreate the service after killing it.
        ServiceLifecycle.onStartCommand(this, intent, flags, startId);
        return 2;
    }

}
