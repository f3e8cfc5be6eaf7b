package com.bytedance.framwork.core.sdkmonitor;

import java.util.Map;

/** Stand-in for the SDK monitor's common-parameters callback (mangled name r). */
public interface r {
    String getSessionId();

    Map<String, String> getCommonParams();
}
