package com.bytedance.crash;

import java.util.Map;

/** Stand-in for the crash SDK's provider of extra key/values attached to crash reports. */
public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
