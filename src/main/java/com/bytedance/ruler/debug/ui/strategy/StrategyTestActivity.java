/*
 * Hosts the Ruler strategy test screen: onCreate enables Ruler debug mode, initialises Ruler with
 * this activity, sets the strategy layout and puts a new StrategyTestFragment, with no arguments,
 * in its container. Each lifecycle callback calls ActivityTracer before the superclass, and onStop
 * may run a pre-draw dispatch.
 */
package com.bytedance.ruler.debug.ui.strategy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class StrategyTestActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onCreate(this, bundle);
        super.onCreate(bundle);
        Ruler.setDebug(true);
        Ruler.init((Context) this);
        setContentView(R.layout.layout_ruler_debug_strategy_test_activity);
        // The fragment is replaced on every onCreate, so after recreation a new instance takes the
        // place of any restored one; commitAllowingStateLoss does not throw if state was already
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new StrategyTestFragment()).commitAllowingStateLoss();
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onPause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onStop(this);
        super.onStop();
        // The dispatch needs a non-null optimizer context and API 21 or later; any Throwable it
        // raises is caught so it cannot escape onStop.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            if (Build.VERSION.SDK_INT >= 21) {
                // Dispatch pending pre-draw callbacks once the activity is stopped.
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
