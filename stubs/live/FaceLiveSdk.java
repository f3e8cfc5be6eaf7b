package live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import session.SdkSession;

/**
 * Plain stand-in for the face-liveness SDK (camera, renderer and native detection: a device-bound
 * SDK that is not rebuilt). Init fails without camera permission; a recording that is switched on
 * and then off leaves a video file (empty here, no frames are captured) whose path goes into the
 * session's video config.
 */
public class FaceLiveSdk {
    public interface Callback {
        void onSizeChanged(int width, int height);
    }

    public int initErrorCode;
    private final Context context;
    private final Callback callback;
    private final GLSurfaceView surfaceView;
    private boolean recording;
    private boolean idle = true;

    public FaceLiveSdk(Context context, Callback callback, GLSurfaceView surfaceView, Bundle extras, boolean frontCamera) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.surfaceView = surfaceView;
        reinit();
    }

    public void reinit() {
        initErrorCode = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
    }

    public int setParams(Object params) {
        return initErrorCode;
    }

    public int reset() {
        recording = false;
        return initErrorCode;
    }

    public void resetDetection() {
        recording = false;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setRecording(boolean on) {
        if (recording && !on) {
            File file = new File(context.getCacheDir(), "bytedcert_live_" + System.currentTimeMillis() + ".mp4");
            try {
                file.createNewFile();
                SdkSession.getVideoConfig().videoPath = file.getAbsolutePath();
            } catch (IOException e) {
                SdkSession.getVideoConfig().videoPath = null;
            }
        }
        recording = on;
    }

    public void startCamera() {
        if (callback != null && surfaceView != null) {
            callback.onSizeChanged(surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    public void startRender() {
    }

    public void stopPreview() {
        recording = false;
    }

    public void release() {
        recording = false;
    }
}
