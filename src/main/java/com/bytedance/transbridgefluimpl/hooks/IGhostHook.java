/*
 * Hook that takes a bridge context, a method name and JSON data, and answers asynchronously with a
 * Single.
 */
package com.bytedance.transbridgefluimpl.hooks;

import com.bytedance.transbridge.core.IBridgeContext;
import com.google.gson.JsonObject;

import io.reactivex.Single;

public interface IGhostHook {
    Single onGhostHooks(IBridgeContext context, String method, JsonObject data);
}
