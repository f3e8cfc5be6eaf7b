/*
 * Receives the calls that the channel handler dispatches and forwards each one by method name to
 * the Bridges registry. For each call it builds a new context that carries the reply object, so
 * the bridge method can answer through it.
 */
package com.bytedance.transbridgefluimpl.spec.flutter;

import O5.c_2;

import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.transbridge.core.IBridgeCall;
import com.bytedance.transbridgefluimpl.Bridges;
import com.google.gson.JsonObject;

public class HybridCall extends IBridgeCall.BridgeCallStub {

    @Override
    // CHECKSTYLE:OFF
    public void call(@NonNull String methodName, @NonNull JsonObject args, @NonNull View view, @NonNull c_2.d result) {
        // CHECKSTYLE:ON
        if (view == null) {
            // 没有View时使用全局上下文
            Bridges.getInstance().call(methodName, args, new FlutterBridgeGlobalContext(result));
        } else {
            // With a view present, the bridge method can reach the view and send events through
            // this context.
            Bridges.getInstance().call(methodName, args, new FlutterBridgeContext(view, result));
        }
    }
}
