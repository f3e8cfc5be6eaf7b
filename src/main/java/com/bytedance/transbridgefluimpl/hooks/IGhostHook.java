package com.bytedance.transbridgefluimpl.hooks;

import com.bytedance.transbridge.core.IBridgeContext;
import com.google.gson.JsonObject;

import pj.h_2;

public interface IGhostHook {
    /**
     * Receives the bridge context, the called method's name and its JSON payload.
     */
    h_2 onGhostHooks(IBridgeContext context, String method, JsonObject data);
}
