package com.bytedance.transbridge.core;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import O5.b_2;
import O5.c_2;

/**
 * Channel handlers that turn a call's arguments into a JsonObject and hand it to an IBridgeCall.
 */
public abstract class AbsBridgetMethodCallHandler implements c_2.b_2 {

    public static class DefaultMethodCallHandler extends AbsBridgetMethodCallHandler {
        private final View view;
        private final IBridgeCall bridgeCall;

        public DefaultMethodCallHandler(View view, IBridgeCall bridgeCall) {
            this.view = view;
            this.bridgeCall = bridgeCall;
        }

        @Override
        public void onMethodCall(b_2 call, c_2.d result) {
            bridgeCall.call(call.name(), toJsonObject(call.arguments()), view, result);
        }
    }

    static JsonObject toJsonObject(Object args) {
        if (args instanceof JsonObject) {
            return (JsonObject) args;
        }
        if (args != null && !(args instanceof JsonElement)) {
            JsonElement tree = new Gson().toJsonTree(args);
            if (tree.isJsonObject()) {
                return tree.getAsJsonObject();
            }
        }
        return new JsonObject();
    }
}
