/*
 * Declares the JNI entry points of a native reflection-liveness engine. After
 * native_RL_CreateHandler, every call takes the returned long handle. Results come back as int
 * codes, as a String, or written into caller-supplied arrays and the ReflectionLogs object.
 */
package com.ss.android.bytedcert.cvlibrary;

import com.ss.android.bytedcert.bean.ReflectionLogs;

import nativelib.NativeModule;

public class ReflectionLiveness extends NativeModule {

    public native long native_RL_CreateHandler();

    public native String native_FL_GetSdkData(long handle, String storeKey[], String input);

    public native int native_RL_ResetHandle(long handle, float threshold);

    public native int native_RL_SetModel(long handle, int level, String filePath);

    public native int native_RL_SetConfig(long handle, int type, float value);

    public native int native_RL_GetLogs(long handle, ReflectionLogs logs);

    public native int native_RL_ReleaseHandle(long handle);

    public native int native_RL_DoPredict(long handle, byte[] rgbaData, int width, int height, int rotateDegree, int eulerAngleX, int eulerAngleY, int[] result);

    public native int native_RL_GetBestFrame(long handle, byte[] rgbaData, int[] camera_size, byte[] outData, int[] out_size);
}
