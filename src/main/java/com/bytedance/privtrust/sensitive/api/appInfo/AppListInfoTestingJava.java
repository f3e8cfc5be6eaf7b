/*
 * Test screen for the AppListJava module: createCurrentAPIModuleList builds the module and
 * registers it through initTestModule. Each lifecycle callback is reported to ActivityTracer
 * before the superclass handles it.
 */
package com.bytedance.privtrust.sensitive.api.appInfo;

import android.os.Build;
import android.os.Bundle;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.appInfo.AppListJava;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public class AppListInfoTestingJava extends SensitiveAPIView {
    /**
     * Set only in createCurrentAPIModuleList, so it stays null until that callback runs.
     */
    private AppListJava appList;

    /**
     * Stops the activity, then forces a pre-draw dispatch on the decor view.
     */
    public static void stopWithPreDrawDispatch(AppListInfoTestingJava activity) {
        // The real super.onStop runs first; the pre-draw dispatch follows only when
        // EnterTransitionCrashOptimizer has a context and the API level is 21 or higher.
        activity.superOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // a failing dispatch must not break onStop
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        ActivityTracer.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ActivityTracer.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityTracer.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        ActivityTracer.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ActivityTracer.onStop(this);
        // The tracer is notified before the stop itself, the same order the other callbacks use.
        stopWithPreDrawDispatch(this);
    }

    /**
     * replace super.onStop();
     */
    public void superOnStop() {
        // Public so that the static stopWithPreDrawDispatch can reach the superclass onStop
        // without re-entering this class's override.
        super.onStop();
    }

    @Override
    public void createCurrentAPIModuleList() {
        appList = new AppListJava(this);
        initTestModule(this, appList, "监控覆盖的API数：");
    }
}
