package com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Stand-in for the native live-effect audio engine (a JNI library that cannot be had): it keeps
 * the engine's settings and state and logs each change, without any native audio.
 */
public class LiveEffectEngine {
    private static final String TAG = "LiveEffectEngine";
    private static boolean created;
    private static boolean effectOn;
    private static int api = -1;
    private static int recordingDeviceId;
    private static int playbackDeviceId;
    private static int defaultSampleRate;
    private static int defaultFramesPerBurst;

    public static boolean create() {
        created = true;
        return true;
    }

    public static boolean isAAudioRecommended() {
        return android.os.Build.VERSION.SDK_INT >= 27;
    }

    public static boolean setAPI(int apiType) {
        api = apiType;
        Log.i(TAG, "setAPI " + apiType);
        return created;
    }

    public static boolean setEffectOn(boolean isEffectOn) {
        effectOn = created && isEffectOn;
        Log.i(TAG, "effect " + (effectOn ? "on" : "off") + ", api " + api);
        return created;
    }

    public static boolean isEffectOn() {
        return effectOn;
    }

    public static void setRecordingDeviceId(int deviceId) {
        recordingDeviceId = deviceId;
    }

    public static void setPlaybackDeviceId(int deviceId) {
        playbackDeviceId = deviceId;
    }

    public static void setDefaultStreamValues(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String frames = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        defaultSampleRate = rate == null ? 48000 : Integer.parseInt(rate);
        defaultFramesPerBurst = frames == null ? 256 : Integer.parseInt(frames);
    }
}
