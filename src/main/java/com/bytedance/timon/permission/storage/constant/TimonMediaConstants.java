/*
 * Holds file suffixes for pictures, movies and audio, four Android permission names, and a
 * provider authority suffix, all as compile-time string constants used by the media storage code.
 */
package com.bytedance.timon.permission.storage.constant;

/**
 * Constants about media module in timon.
 */
public final class TimonMediaConstants {

    /**
     * Singleton instance; every member is static, and the private constructor stops other
     * instances being made outside this class.
     */
    public static final TimonMediaConstants INSTANCE = new TimonMediaConstants();

    public static final String SUFFIX_PIC = ".jpg";
    public static final String SUFFIX_MOVIE = ".mp4";
    public static final String SUFFIX_AUDIO = ".mp3";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
    public static final String READ_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Starts with a dot, so it is a suffix to join onto another name rather than a full authority.
     */
    public static final String TIMON_MEDIA_PROVIDER = ".timon.media.file.provider.authority";

    private TimonMediaConstants() {

    }
}
