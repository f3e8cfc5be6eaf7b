package com.ss.android.bytedcert.bean;

/** Logs of the reflection-liveness check, filled by its native library. */
public class ReflectionLogs {
}
