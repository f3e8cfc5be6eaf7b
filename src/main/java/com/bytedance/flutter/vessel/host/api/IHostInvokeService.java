/*
 * Hands a named native call and its JSON parameters to the host.
 */
package com.bytedance.flutter.vessel.host.api;

import com.google.gson.JsonElement;

public interface IHostInvokeService {
    void invokeNative(String name, JsonElement params);
}
