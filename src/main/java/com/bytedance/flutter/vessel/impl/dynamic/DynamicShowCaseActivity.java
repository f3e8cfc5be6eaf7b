/*
 * Flutter activity on top of DynamicFlutterActivity. It registers plugins through the generated
 * registrant, ignores pointer capture changes, and dispatches one pre-draw pass after stopping.
 */
package com.bytedance.flutter.vessel.impl.dynamic;

import android.os.Build;

import com.bytedance.flutter.vessel.route.v2.DynamicFlutterActivity;
import com.bytedance.flutter.vessel.utils.FlutterHelper;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * Template
 */
public class DynamicShowCaseActivity extends DynamicFlutterActivity {
    // 停止后主动派发一次 PreDraw，规避进入转场相关的崩溃
    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the optimizer has a context and the API level is 21 or higher. Any
        // Throwable is swallowed, so onStop itself never fails here.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        //empty implementation here
    }

    @Override
    protected void onRegisterPlugins(FlutterEngine flutterEngine, PluginRegistry pluginRegistry) {
        // Plugin registration goes entirely through FlutterHelper, using the engine and registry
        // supplied by the base activity.
        FlutterHelper.callGeneratedPluginRegistrant(flutterEngine, pluginRegistry);
    }
}
