/*
 * Captures the screen through a MediaProjection on its own thread, either recording to an MPEG-4
 * file or saving one PNG screenshot, as the type string chooses. start() runs run(): "recording"
 * prepares a MediaRecorder and points a virtual display at its surface, while "screenshot" points
 * a virtual display at an ImageReader and waits for a frame on a HandlerThread. Screen size and
 * density are fixed at construction and shared by the recorder, the reader and both displays.
 * Recording continues after run() returns until release() frees everything and invokes callBack,
 * whereas the screenshot path calls release() itself through ScreenshotListener.
 */
package com.bytedance.privtest.sensitive_api.screenRecord;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.privtrust.base_component.common.ResolutionInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Unit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(Build.VERSION_CODES.R)
public final class MediaProjectionRunner extends Thread {

    public static final MediaProjectionRunner$Companion Companion = new MediaProjectionRunner$Companion(null);
    /**
     * TAG is taken from the companion's class, so log lines carry that class's simple name rather
     * than this one's.
     */
    private static final String TAG = Companion.getClass().getSimpleName();

    private static final int IMAGE_BUFFER_SIZE = 3;

    private static final int FRAME_RATE = 60;
    
    /**
     * Output path, used as the MP4 file when recording and as the PNG file for a screenshot.
     */
    private final String mDstPath;

    /**
     * Not final because release() clears it; each helper that reads it calls throwNpe when it is
     * null.
     */
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;

    /**
     * Selects the branch in run(); only "recording" and "screenshot" set anything up, and any
     * other value makes run() return doing nothing.
     */
    private final String type;

    /**
     * Invoked at the end of every release() call, after the resources have been freed.
     */
    private final Function0<Unit> callBack;
    /**
     * Width, height and dpi are read once from ResolutionInfo and reused for the recorder's video
     * size, the reader and both virtual displays.
     */
    private final int mWidth ;
    private final int mHeight;
    private final int mDpi ;

    /**
     * Video encoding bit rate in bits per second, handed unchanged to setVideoEncodingBitRate; the
     * flags constructor defaults it to 6000000.
     */
    private  final int mBitRate;
    /**
     * Created lazily by initImageReader, then closed and set to null in release().
     */
    private ImageReader mImageReader;
    private VirtualDisplay mImgVirtualDisplay;
    /**
     * Thread whose looper delivers ImageReader callbacks; it is set only in the screenshot branch
     * of run().
     */
    private HandlerThread mHandlerThread;

    /**
     * The activity is used only to read screen metrics here; no reference to it is kept.
     */
    public MediaProjectionRunner(String mDstPath, MediaProjection mMediaProjection, AppCompatActivity activity, String type,int mBitRate, Function0<Unit> callBack) {
        super();
        this.mDstPath=mDstPath;
        this.mMediaProjection=mMediaProjection;
        this.type=type;
        this.mBitRate=mBitRate;
        this.callBack=callBack;
        ResolutionInfo info = new ResolutionInfo(activity);
        this.mWidth=info.getScreenWidth();
        this.mHeight=info.getScreenHeight();
        this.mDpi=info.getScreenDpi();
    }

    // Default-argument constructor: each set bit in flags replaces the matching argument with its default.
    public MediaProjectionRunner(String mDstPath, MediaProjection mMediaProjection, AppCompatActivity activity, String type, int mBitRate, Function0 callBack, int flags, DefaultConstructorMarker marker) {
        // Example: flags 0x18 keeps the path, projection and activity, forces type to "recording"
        // and the bit rate to 6000000, and keeps the given callBack.
        this(mDstPath, mMediaProjection, activity, (flags & 8) != 0 ? "recording" : type, (flags & 0x10) != 0 ? 6000000 : mBitRate, (flags & 0x20) != 0 ? NoOpCallback.INSTANCE : callBack);
    }


    /**
     * Builds the screenshot display that renders into the reader's surface; initImageReader must
     * run first, or throwNpe fires.
     */
    private final void createImageVirtualDisplay() {
        MediaProjection projection = this.mMediaProjection;
        if (projection == null) {
            Intrinsics.throwNpe();
        }

        String name = TAG + "-ImgDisplay";
        int width = this.mWidth;
        int height = this.mHeight;
        int dpi = this.mDpi;
        ImageReader reader = this.mImageReader;
        if (reader == null) {
            Intrinsics.throwNpe();
        }

        this.mImgVirtualDisplay = projection.createVirtualDisplay(name, width, height, dpi, 16, reader.getSurface(), null, null);
    }

    /**
     * Builds the recording display on the recorder's input surface; if initMediaRecorder failed,
     * mMediaRecorder is null and throwNpe ends run()'s recording branch.
     */
    private final void createVirtualDisplay() {
        MediaProjection projection = this.mMediaProjection;
        if (projection == null) {
            Intrinsics.throwNpe();
        }

        String name = TAG + "-Display";
        int width = this.mWidth;
        int height = this.mHeight;
        int dpi = this.mDpi;
        MediaRecorder recorder = this.mMediaRecorder;
        if (recorder == null) {
            Intrinsics.throwNpe();
        }

        this.mVirtualDisplay = projection.createVirtualDisplay(name, width, height, dpi, 1, recorder.getSurface(), null, null);
    }

    /**
     * Returns the newest frame as a width-by-height bitmap, or null when the reader has no new
     * image yet.
     */
    private final Bitmap cutoutFrame() {
        ImageReader reader = this.mImageReader;
        if (reader == null) {
            Intrinsics.throwNpe();
        }

        // acquireLatestImage drops older queued frames and returns null when nothing new has
        // arrived.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            Intrinsics.checkExpressionValueIsNotNull(planes, "image.planes");
            ByteBuffer buffer = planes[0].getBuffer();
            Intrinsics.checkExpressionValueIsNotNull(buffer, "planes[0].buffer");
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be padded, so the bitmap is widened to the full row stride and cropped afterwards.
            int rowPadding = rowStride - pixelStride * width;
            // Example: width 1080, pixelStride 4 and rowStride 4352 give rowPadding 32 bytes and
            // paddedWidth 1088, so each bitmap row spans exactly one buffer row.
            int paddedWidth = width + rowPadding / pixelStride;
            Bitmap bitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkExpressionValueIsNotNull(bitmap, "Bitmap.createBitmap(\n   …onfig.ARGB_8888\n        )");
            bitmap.copyPixelsFromBuffer(buffer);
            // The image is closed once its pixels are copied, freeing its reader slot so later
            // frames can be acquired.
            image.close();
            // Cuts off the padding columns, so the result has the image's own width and height.
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            return cropped;
        }
    }

    /**
     * Package-visible so ScreenshotListener can call it; writes one PNG to mDstPath and logs any
     * failure instead of throwing.
     */
    final void  doScreenshot() {
      // try-with-resources closes the stream even when capturing or compressing throws.
      try (FileOutputStream it = new FileOutputStream(this.mDstPath)) {
          Bitmap screenshot = this.getScreenshot();
          screenshot.compress(Bitmap.CompressFormat.PNG, 100, it);
      }catch (Exception e){
          Log.e(TAG,e.getMessage(),e);
      }
    }

    /**
     * Polls cutoutFrame with no wait until a frame arrives, so it holds the calling thread for as
     * long as the reader stays empty.
     */
    private final Bitmap getScreenshot() {
        Bitmap bitmap;

        do {
            bitmap = this.cutoutFrame();
        } while(bitmap == null);

        return bitmap;
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(
            api = Build.VERSION_CODES.R
    )
    private final void initImageReader() {
        // An existing reader is kept, so a second call does not replace it; the last argument lets
        // it hold at most 3 images at once.
        if (this.mImageReader == null) {
            this.mImageReader = ImageReader.newInstance(this.mWidth, this.mHeight, PixelFormat.RGBA_8888, 3);
        }
    }

    /**
     * Configures MPEG-4 output with H.264 video and AAC microphone audio at the screen size and 60
     * frames per second, then prepares it; sources are set before the output format, and the
     * format before the file, size, rate and encoders, as MediaRecorder's state order requires.
     */
    private final void initMediaRecorder() {
        final MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(2);
        mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(this.mDstPath);
        mediaRecorder.setVideoSize(this.mWidth, this.mHeight);
        mediaRecorder.setVideoFrameRate(60);
        mediaRecorder.setVideoEncodingBitRate(mBitRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
             // A failed prepare is printed, the recorder is released and mMediaRecorder stays
             // unset. Later failures in run() are caught there.
             com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_prepare(mediaRecorder);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_release(mediaRecorder);
            return;
        }
         // Reached only after prepare returns normally; mBitRate is logged as given.
         Log.i(TAG, "media recorder" + mBitRate + "kps");

        // Stored only on success, and createVirtualDisplay and run() both depend on this field
        // being set.
        this.mMediaRecorder = mediaRecorder;
    }

    /**
     * Frees in this order: recording display, recorder, screenshot display, reader, projection,
     * looper thread.
     * Any field that is null is skipped. The recorder block also stops the projection before it
     * stops the recorder.
     */
    public final void release() {
        if (this.mVirtualDisplay != null) {
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_hardware_display_VirtualDisplay_release(this.mVirtualDisplay);
            this.mVirtualDisplay = null;
        }

        if (this.mMediaRecorder != null) {
            // The error listener is cleared before stopping so the recorder reports no errors to
            // it during teardown.
            this.mMediaRecorder.setOnErrorListener(null);
            MediaProjection projection = this.mMediaProjection;
            if (projection == null) {
                Intrinsics.throwNpe();
            }

            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_projection_MediaProjection_stop(projection);
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_stop(this.mMediaRecorder);
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_release(this.mMediaRecorder);
        }

        if (this.mImgVirtualDisplay != null) {
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_hardware_display_VirtualDisplay_release(this.mImgVirtualDisplay);
            this.mImgVirtualDisplay = null;
        }

        if (this.mImageReader != null) {
            this.mImageReader.close();
            this.mImageReader = null;
        }

        if (this.mMediaProjection != null) {
            com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_projection_MediaProjection_stop(this.mMediaProjection);
            this.mMediaProjection = null;
        }
        if (this.mHandlerThread != null) {
            // quitSafely lets messages already queued run before the looper stops; on the
            // screenshot path this runs on that same thread via ScreenshotListener.
            this.mHandlerThread.quitSafely();
            this.mHandlerThread = null;
        }
        // Runs on whichever thread called release(): the caller's thread for recording, the
        // HandlerThread for a screenshot.
        callBack.invoke();
        Log.i(TAG, "release");
    }

    @Override
    @RequiresApi(
            api = Build.VERSION_CODES.R
    )
    public final void run() {
        // Setup failures, including throwNpe from a missing recorder or projection, are printed
        // and swallowed, so the thread ends without calling release().
        try {
            // areEqual compares null-safely, so a null type falls through both branches.
            if (Intrinsics.areEqual(this.type, "recording")) {
                this.initMediaRecorder();
                this.createVirtualDisplay();
                Log.i(TAG, "created virtual display: " + this.mVirtualDisplay);
                MediaRecorder recorder = this.mMediaRecorder;
                if (recorder == null) {
                    Intrinsics.throwNpe();
                }
                // The recorder starts after its display exists and keeps recording after run()
                // returns until release() stops it.
                com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_start(recorder);
                Log.i(TAG, "media recorder started. File store in " + this.mDstPath);
            } else if (Intrinsics.areEqual(this.type, "screenshot")) {
                this.initImageReader();
                this.createImageVirtualDisplay();
                ImageReader reader = this.mImageReader;
                if (reader == null) {
                    Intrinsics.throwNpe();
                }

                // The listener fires on the HandlerThread's looper rather than this thread, so
                // run() returns right after registering it.
                ImageReader.OnImageAvailableListener listener = new ScreenshotListener(this);
                // The thread must be started before getLooper can return its looper.
                HandlerThread handlerThread = new HandlerThread("do nothing");
                handlerThread.start();
                this.mHandlerThread = handlerThread;
                Looper looper = handlerThread.getLooper();
                reader.setOnImageAvailableListener(listener
                        , new Handler(looper));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // The wrappers below route each call through the Helios monitor, which can skip the real call.
    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_projection_MediaProjection_stop(MediaProjection mediaProjection) {
        // Each wrapper passes an id, the target and its arguments to a_2.a; when the first element
        // of the returned pair is true, both the real call and the after-call are skipped.
        com.bytedance.helios.sdk.a_2.a(102102);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(mediaProjection, new Object[]{}, 102102, "void", false, null).first) return;

        mediaProjection.stop();
        com.bytedance.helios.sdk.a_2.a(null, mediaProjection, new Object[]{}, 102102, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_projection_MediaProjection_stop(Landroid/media/projection/MediaProjection;)V");
    }

    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_hardware_display_VirtualDisplay_release(VirtualDisplay virtualDisplay) {
        com.bytedance.helios.sdk.a_2.a(102103);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(virtualDisplay, new Object[]{}, 102103, "void", false, null).first) return;

        virtualDisplay.release();
        com.bytedance.helios.sdk.a_2.a(null, virtualDisplay, new Object[]{}, 102103, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_hardware_display_VirtualDisplay_release(Landroid/hardware/display/VirtualDisplay;)V");
    }

    /**
     * Declares the IOException that prepare can throw, which initMediaRecorder catches; a skipped
     * prepare returns normally, so initMediaRecorder then stores the unprepared recorder.
     */
    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_prepare(MediaRecorder mediaRecorder)
            throws IOException {
        com.bytedance.helios.sdk.a_2.a(100500);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(mediaRecorder, new Object[]{}, 100500, "void", false, null).first) return;

        mediaRecorder.prepare();
        com.bytedance.helios.sdk.a_2.a(null, mediaRecorder, new Object[]{}, 100500, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_prepare(Landroid/media/MediaRecorder;)V");
    }

    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_release(MediaRecorder mediaRecorder) {
        com.bytedance.helios.sdk.a_2.a(100501);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(mediaRecorder, new Object[]{}, 100501, "void", false, null).first) return;

        mediaRecorder.release();
        com.bytedance.helios.sdk.a_2.a(null, mediaRecorder, new Object[]{}, 100501, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_release(Landroid/media/MediaRecorder;)V");
    }

    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_start(MediaRecorder mediaRecorder) {
        com.bytedance.helios.sdk.a_2.a(100502);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(mediaRecorder, new Object[]{}, 100502, "void", false, null).first) return;

        mediaRecorder.start();
        com.bytedance.helios.sdk.a_2.a(null, mediaRecorder, new Object[]{}, 100502, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_start(Landroid/media/MediaRecorder;)V");
    }

    private static void com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_stop(MediaRecorder mediaRecorder) {
        com.bytedance.helios.sdk.a_2.a(100503);
        if ((boolean)com.bytedance.helios.sdk.a_2.a(mediaRecorder, new Object[]{}, 100503, "void", false, null).first) return;

        mediaRecorder.stop();
        com.bytedance.helios.sdk.a_2.a(null, mediaRecorder, new Object[]{}, 100503, "com_bytedance_privtest_sensitive_api_screenRecord_MediaProjectionRunner_android_media_MediaRecorder_stop(Landroid/media/MediaRecorder;)V");
    }
}
