/*
 * Runs the normal onStop and then, when EnterTransitionCrashOptimizer reports a context, forces a
 * pre-draw dispatch on the window's decor view. onStop delegates to the static method, which
 * reaches super.onStop through the twin instance method because a static method cannot call super
 * directly.
 */
package com.bytedance.flutter.vessel.support;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

/**
 * Dispatches a pre-draw pass after onStop to work around an enter transition crash.
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {

    public static void com_bytedance_flutter_vessel_support_AppCompatActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop(AppCompatActivity activity) {
        activity.AppCompatActivity__onStop$___twin___();
        if(EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                View decorView = activity.getWindow().getDecorView();
                ViewTreeObserver observer = decorView.getViewTreeObserver();
                // The catch covers only this extra pass, so its errors never leave onStop, while a
                // failure inside super.onStop still propagates.
                observer.dispatchOnPreDraw();

            } catch (Throwable ignored) {
            }
        }
    }

    public void AppCompatActivity__onStop$___twin___() {
        super.onStop();
    }

    @Override
    public void onStop() {
        com_bytedance_flutter_vessel_support_AppCompatActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop(this);
    }
}
