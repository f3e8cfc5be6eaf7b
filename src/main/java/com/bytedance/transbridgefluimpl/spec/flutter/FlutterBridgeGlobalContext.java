package com.bytedance.transbridgefluimpl.spec.flutter;

import io.flutter.plugin.common.MethodChannel;

import android.view.View;

public class FlutterBridgeGlobalContext extends FlutterBridgeContext {

    public FlutterBridgeGlobalContext(MethodChannel.Result result) {
        super(null, result);
    }

    @Override
    public View getView() {
        // Global calls have no view; the inherited sendEvent calls getView, so it throws here too.
        throw new IllegalArgumentException("Global Context Cannot get View.");
    }
}
