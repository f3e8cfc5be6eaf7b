package com.ss.android.bytedcert.view.camera;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.bytedcert.activities.OCRTakePhotoActivity;

/**
 * Camera preview of the ID photo screen. takePicture hands the JPEG bytes (empty when no picture
 * could be taken) to the screen's processCapturedImage.
 */
@SuppressWarnings("deprecation")
public class MyPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public MyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera != null) {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            Log.e("MyPreview", "camera preview failed", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void takePicture() {
        if (camera == null) {
            startPreview();
        }
        if (camera == null) {
            deliver(new byte[0]);
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> deliver(data == null ? new byte[0] : data));
        } catch (Exception e) {
            deliver(new byte[0]);
        }
    }

    private void deliver(byte[] jpeg) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof OCRTakePhotoActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof OCRTakePhotoActivity) {
            OCRTakePhotoActivity activity = (OCRTakePhotoActivity) context;
            activity.processCapturedImage(activity.photoType, jpeg);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
