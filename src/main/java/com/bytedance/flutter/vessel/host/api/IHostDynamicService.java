package com.bytedance.flutter.vessel.host.api;

import org.json.JSONObject;

/**
 * The host's registry of Dart kernel plugins.
 */
public interface IHostDynamicService {
    JSONObject getKernelAppInfo(String pluginName);
}
