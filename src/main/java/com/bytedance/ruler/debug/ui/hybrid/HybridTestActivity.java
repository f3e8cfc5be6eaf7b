/*
 * Hosts a single fragment for checking hybrid bridge calls, and reports each lifecycle step to an
 * activity tracer before calling the superclass. The tracer hook runs first in every callback.
 * onStop also flushes pending pre-draw listeners once the activity has stopped.
 */
package com.bytedance.ruler.debug.ui.hybrid;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.writer_assistant_flutter.R;

public final class HybridTestActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ruler_hybrid_test_activity);
        // A non-null bundle means the fragment manager is restoring the fragment it already had,
        // so adding another here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.hybrid_tools_container, new MiniGameAndAppBridgeCheckTestFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    protected final void onDestroy() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityStopped(this);
        super.onStop();
        // Runs after super.onStop, only when the optimizer holds a context and on API 21 or later.
        // dispatchOnPreDraw invokes the pre-draw listeners still registered on the decor view's
        // tree observer, and any Throwable is swallowed so stopping never fails here.
        if (com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = this;
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable unused) {
                }
            }
        }
    }
}
