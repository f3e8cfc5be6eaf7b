/*
 * Screen with two buttons that start and stop StartService through explicit intents built on the
 * application context. createUI adds both buttons to mInteractTopHorizontal, using the ids that
 * onClick compares against. Each lifecycle callback reports to ActivityTracer before the
 * superclass step. onStop hands off to a static helper, which calls super.onStop through
 * superOnStop and may then force a pre-draw pass on the window.
 */
package com.bytedance.privtrust.sensitive.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.base_component.base.ActivityBase;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public final class ForegroundServiceActivity extends ActivityBase {
    public static final ForegroundServiceActivity$Companion Companion = new ForegroundServiceActivity$Companion(null);
    /**
     * onClick matches clicked view ids against these two values; any other id is ignored once
     * super.onClick has run.
     */
    public static final int START_SERVICE_BUTTION_ID = 90001;
    public static final int STOP_SERVICE_BUTTION_ID = 90002;

    public final void createUI() {
        createButton(this.mInteractTopHorizontal, START_SERVICE_BUTTION_ID, "开启前台服务");
        createButton(this.mInteractTopHorizontal, STOP_SERVICE_BUTTION_ID, "关闭前台服务");
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // A null view gives a null id, so neither branch runs.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId != null && viewId.intValue() == START_SERVICE_BUTTION_ID) {
            // If StartService is already running, Android delivers another start command to it
            // rather than creating a second instance.
            startService(new Intent(getApplicationContext(), StartService.class));
        } else if (viewId != null && viewId.intValue() == STOP_SERVICE_BUTTION_ID) {
            stopService(new Intent(getApplicationContext(), StartService.class));
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreate(this, bundle);
        super.onCreate(bundle);
        createUI();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStop(this);
        onStopWithEnterTransitionFix(this);
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * Lets the static helper reach super.onStop; calling onStop() there would loop back into the
     * helper without end.
     */
    public final void superOnStop() {
        super.onStop();
    }

    // Stops the activity, then dispatches pre-draw when the enter-transition optimizer is active.
    public static void onStopWithEnterTransitionFix(ForegroundServiceActivity activity) {
        activity.superOnStop();
        // Any Throwable from the dispatch is caught and dropped, so it cannot escape onStop.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity hostActivity = activity;
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    hostActivity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
