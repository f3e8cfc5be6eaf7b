package com.bytedance.crash;

/** Stand-in for the crash SDK's crash kinds (outside vendor SDK, not served). */
public enum CrashType {
    ALL, JAVA, NATIVE, ANR
}
