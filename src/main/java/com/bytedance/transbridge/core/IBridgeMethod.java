package com.bytedance.transbridge.core;

import com.google.gson.JsonObject;

import java.util.EnumSet;

import io.reactivex.Single;

/**
 * A bridge method: answers a call with a Single of an IBridgeResult.
 */
public interface IBridgeMethod {
    Single call(IBridgeContext context, String method, JsonObject json);

    EnumSet<MethodType> getType();

    enum MethodType {
        PUBLIC, PRIVATE, PROTECTED, TYPED
    }
}
