/*
 * Builds a fixed lookup table once, when the class loads: permission-name constants feed a set of
 * shared ApiProcessor instances, and the apiProcessors map ties integer API ids to those
 * instances. Each ApiProcessor pairs a permission array with a ReturnType and a PermissionMode of
 * ALL_OF or ANY_OF. Callers reach the table only through the singleton INSTANCE and
 * getApiProcessors. Nothing here checks permissions or builds return values; it only stores the
 * choices.
 */
package com.bytedance.timon.permission_keeper.utils;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Maps API ids to the permissions they need and to what is returned when those are missing.
 */
public final class ApiWithPermission {

    /**
     * Full Android manifest permission strings, declared once so the processors below share the
     * same names.
     */
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION";
    private static final String READ_EXTERNAL = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_EXTERNAL = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Singleton handle; the table itself is static, so every caller gets the same map.
     */
    public static final ApiWithPermission INSTANCE = new ApiWithPermission();

    /**
     * One processor instance is shared by every id mapped to it, so changing its array, ReturnType
     * or mode changes all of those ids at once.
     */
    private static final ApiProcessor onlyFineLocationReturnVoid = new ApiProcessor(
        new String[]{FINE_LOCATION},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    /**
     * Same as onlyFineLocationReturnVoid except that it adds the coarse permission and uses ANY_OF
     * instead of ALL_OF.
     */
    private static final ApiProcessor fineOrCoarseLocationReturnVoid = new ApiProcessor(
        new String[]{FINE_LOCATION, COARSE_LOCATION},
        ReturnType.NULL,
        PermissionMode.ANY_OF
    );

    private static final ApiProcessor onlyFineLocationThrowException = new ApiProcessor(
        new String[]{FINE_LOCATION},
        ReturnType.SECURITY_EXCEPTION,
        PermissionMode.ALL_OF
    );

    /**
     * Only the ReturnType differs from onlyFineLocationReturnVoid: EMPTY_ARRAY instead of NULL.
     */
    private static final ApiProcessor onlyFineLocationReturnEmpty = new ApiProcessor(
        new String[]{FINE_LOCATION},
        ReturnType.EMPTY_ARRAY,
        PermissionMode.ALL_OF
    );

    /**
     * Fine location with ALL_OF, paired with ReturnType.FALSE.
     */
    private static final ApiProcessor onlyFineLocationReturnFalse = new ApiProcessor(
        new String[]{FINE_LOCATION},
        ReturnType.FALSE,
        PermissionMode.ALL_OF
    );

    private static final ApiProcessor fineOrCoarseLocationThrowException = new ApiProcessor(
        new String[]{FINE_LOCATION, COARSE_LOCATION},
        ReturnType.SECURITY_EXCEPTION,
        PermissionMode.ANY_OF
    );

    private static final ApiProcessor cameraReturnNull = new ApiProcessor(
        new String[]{CAMERA},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    private static final ApiProcessor audioReturnNull = new ApiProcessor(
        new String[]{AUDIO},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    /**
     * Lists both camera and audio under ANY_OF, unlike the single-permission cameraReturnNull and
     * audioReturnNull.
     */
    private static final ApiProcessor cameraOrAudioReturnNull = new ApiProcessor(
        new String[]{CAMERA, AUDIO},
        ReturnType.NULL,
        PermissionMode.ANY_OF
    );

    private static final ApiProcessor readExternalReturnNull = new ApiProcessor(
        new String[]{READ_EXTERNAL},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    private static final ApiProcessor writeExternalReturnNull = new ApiProcessor(
        new String[]{WRITE_EXTERNAL},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    private static final ApiProcessor writeExternalReturnNum = new ApiProcessor(
        new String[]{WRITE_EXTERNAL},
        ReturnType.NUMBER,
        PermissionMode.ALL_OF
    );

    /**
     * Media location with ALL_OF and ReturnType.NULL; only id 100048 maps to it.
     */
    private static final ApiProcessor mediaLocationReturnNull = new ApiProcessor(
        new String[]{MEDIA_LOCATION},
        ReturnType.NULL,
        PermissionMode.ALL_OF
    );

    /**
     * Kotlin mapOf with several pairs gives a LinkedHashMap that keeps this listing order, and a
     * duplicate id would keep only its last pair. Example: looking up 100500 yields
     * cameraOrAudioReturnNull, so the answer is CAMERA or RECORD_AUDIO under ANY_OF with
     * ReturnType.NULL. An id not listed, such as 100003, makes get return null, so callers must
     * handle a missing entry.
     */
    private static final Map<Integer, ApiProcessor> apiProcessors = MapsKt.mapOf(
        TuplesKt.to(100007, onlyFineLocationReturnVoid),
        TuplesKt.to(102303, onlyFineLocationReturnVoid),
        TuplesKt.to(102311, onlyFineLocationReturnVoid),
        TuplesKt.to(100900, onlyFineLocationReturnVoid),
        TuplesKt.to(100910, onlyFineLocationReturnVoid),
        TuplesKt.to(100005, onlyFineLocationReturnFalse),
        TuplesKt.to(100006, onlyFineLocationReturnFalse),
        TuplesKt.to(100008, onlyFineLocationReturnFalse),
        TuplesKt.to(100009, onlyFineLocationReturnFalse),
        TuplesKt.to(100010, onlyFineLocationReturnFalse),
        TuplesKt.to(100011, onlyFineLocationReturnFalse),
        TuplesKt.to(102302, onlyFineLocationReturnFalse),
        TuplesKt.to(101001, onlyFineLocationReturnEmpty),
        TuplesKt.to(102300, onlyFineLocationReturnEmpty),
        TuplesKt.to(100909, onlyFineLocationReturnEmpty),
        TuplesKt.to(100000, fineOrCoarseLocationReturnVoid),
        TuplesKt.to(100001, fineOrCoarseLocationReturnVoid),
        TuplesKt.to(100002, fineOrCoarseLocationReturnVoid),
        TuplesKt.to(100004, fineOrCoarseLocationReturnVoid),
        TuplesKt.to(100100, cameraReturnNull),
        TuplesKt.to(100101, cameraReturnNull),
        TuplesKt.to(100200, cameraReturnNull),
        TuplesKt.to(100201, cameraReturnNull),
        TuplesKt.to(100206, cameraReturnNull),
        TuplesKt.to(100400, audioReturnNull),
        TuplesKt.to(100401, audioReturnNull),
        TuplesKt.to(100403, audioReturnNull),
        TuplesKt.to(100500, cameraOrAudioReturnNull),
        TuplesKt.to(100501, cameraOrAudioReturnNull),
        TuplesKt.to(100502, cameraOrAudioReturnNull),
        TuplesKt.to(100503, cameraOrAudioReturnNull),
        TuplesKt.to(100048, mediaLocationReturnNull)
    );

    /**
     * Private so that INSTANCE stays the only instance made outside this class.
     */
    private ApiWithPermission() {
    }

    /**
     * Returns the stored map object itself, not a copy, so every caller reads the same table.
     */
    public final Map<Integer, ApiProcessor> getApiProcessors() {
        return apiProcessors;
    }
}
