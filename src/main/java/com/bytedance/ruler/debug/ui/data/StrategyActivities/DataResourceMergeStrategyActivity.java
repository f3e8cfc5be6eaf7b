/*
 * Debug screen that turns on Ruler debug mode, initializes Ruler and shows, in a
 * StrategyContentFragment, the StrategyProvider registered in StrategyProviderRegistry under
 * "合并配置". Each lifecycle callback reports to ActivityTracer before calling the superclass, and
 * onStop also forces a pre-draw dispatch on the window's decor view.
 */
package com.bytedance.ruler.debug.ui.data.StrategyActivities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.ruler.strategy.provider.StrategyProvider;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class DataResourceMergeStrategyActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreated(this, bundle);
        super.onCreate(bundle);
        // These calls run on every creation, re-creation included, since nothing checks whether
        // Ruler was already set up.
        Ruler.setDebug(true);
        Ruler.init(this);
        setContentView(R.layout.layout_ruler_debug_data_resource_content_activity);
        // A missing key gives null, in which case no fragment is added and the screen shows only
        // the empty container.
        StrategyProvider strategyProvider = StrategyProviderRegistry.getProviders().get("合并配置");
        if (strategyProvider != null) {
            // replace removes whatever fragment sits in preview_container, including an empty one
            // restored by the system; commitAllowingStateLoss commits even after state was saved,
            // at the cost of that change not being saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.preview_container, new StrategyContentFragment(strategyProvider)).commitAllowingStateLoss();
        }
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStopped(this);
        super.onStop();
        // Flush pending pre-draw callbacks while the transition crash optimizer is active.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = this;
            // Below API 21 the pre-draw dispatch is skipped entirely.
            if (Build.VERSION.SDK_INT >= 21) {
                // Failures while reaching the decor view or its observer are caught and ignored,
                // so onStop always finishes.
                try {
                    View decorView = activity.getWindow().getDecorView();
                    ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                    viewTreeObserver.dispatchOnPreDraw();
                } catch (Throwable unused) {
                }
            }
        }
    }
}
