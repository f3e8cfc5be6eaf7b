package com.bytedance.privtest.sensitive_api.screenRecord;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.privtrust.base_component.common.Utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Bound service of the screen-record screen: goes foreground, asks for the screen-capture
 * permission and, once granted, runs a MediaProjectionRunner that records the screen or takes one
 * screenshot on its own thread.
 */
public final class MediaProjectionService extends Service {
    private static final String TAG = "MediaProjectionService";
    private static final String CHANNEL_ID = "media_projection";

    private MediaProjectionRunner runner;

    /**
     * Lets a bound client in the same process reach the service instance directly.
     */
    public static final class MediaProjectionServiceBinder extends Binder {
        final MediaProjectionService service;

        public MediaProjectionServiceBinder(MediaProjectionService service) {
            super();
            this.service = service;
        }

        public final MediaProjectionService getService() {
            return this.service;
        }
    }

    /**
     * A no-argument callback. Invoking it calls stopForegroundServiceHandler on the captured service.
     */
    static final class StopForegroundCallback extends Lambda implements Function0 {
        final MediaProjectionService service;

        StopForegroundCallback(MediaProjectionService service) {
            super(0);
            this.service = service;
        }

        @Override
        public final Object invoke() {
            this.service.stopForegroundServiceHandler();
            return Unit.INSTANCE;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MediaProjectionServiceBinder(this);
    }

    public final void startRecording(Activity activity, Class<?> cls) {
        requestCapture(activity, Utils.CODE_REQUEST_SCREEN_RECORDING);
    }

    public final void takeScreenshot(Activity activity, Class<?> cls) {
        requestCapture(activity, Utils.CODE_REQUEST_SCREENSHOT);
    }

    private void requestCapture(Activity activity, int requestCode) {
        stopRecording();
        startForegroundServiceHandler();
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    public final void stopRecording() {
        if (runner != null) {
            runner.release();
            runner = null;
        }
    }

    public final void onActivityResultCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.i(TAG, "Screen capture not granted, request " + requestCode);
            stopForegroundServiceHandler();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = manager.getMediaProjection(resultCode, data);
        if (requestCode == Utils.CODE_REQUEST_SCREEN_RECORDING) {
            runner = new MediaProjectionRunner(Utils.getVideoAddress(activity), projection, (AppCompatActivity) activity,
                    "recording", 6000000, new StopForegroundCallback(this));
        } else if (requestCode == Utils.CODE_REQUEST_SCREENSHOT) {
            runner = new MediaProjectionRunner(Utils.getScreenshotAddress(activity), projection, (AppCompatActivity) activity,
                    "screenshot", 6000000, new StopForegroundCallback(this));
        } else {
            return;
        }
        runner.start();
    }

    private void startForegroundServiceHandler() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("Screen capture")
                .setSmallIcon(android.R.drawable.ic_menu_camera).build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(Utils.CODE_FOREGROUND_NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(Utils.CODE_FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    public final void stopForegroundServiceHandler() {
        stopForeground(true);
    }
}
