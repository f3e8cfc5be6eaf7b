package com.bytedance.crash;

import java.util.List;
import java.util.Map;

/** Stand-in for the crash SDK's provider of the params every crash report carries. */
public interface ICommonParams {
    Map<String, Object> getCommonParams();

    String getDeviceId();

    long getUserId();

    String getSessionId();

    Map<String, Integer> getPluginInfo();

    List<String> getPatchInfo();
}
