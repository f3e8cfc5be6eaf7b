/*
 * Answers every method call with error code "-1000" and message "Interface method not found"; the
 * constructor ignores its plugin binding.
 */
package com.bytedance.flutter.vessel.transbridge.integrete;

import O5.b_2;
import O5.c_2;

import com.bytedance.flutter.vessel.support.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class VesselMethodCallHandler implements c_2.b_2 {

    public VesselMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(@NonNull b_2 methodCall, @NonNull c_2.d result) {
        result.error("-1000", "Interface method not found", null);
    }
}
