/*
 * Sets the library into debug mode, initialises it and shows the parameter edit fragment,
 * reporting each lifecycle step to an activity tracer before calling the superclass. onStop also
 * flushes pending pre-draw listeners after stopping.
 */
package com.bytedance.ruler.debug.ui.mock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.ruler.Ruler;
import com.bytedance.writer_assistant_flutter.R;

public final class MockActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The debug flag is set before init is called, so initialisation already sees it.
        Ruler.setDebug(true);
        Ruler.init((Context) this);
        setContentView(R.layout.layout_ruler_debug_params_mock_activity);
        // Uses replace rather than add, with no bundle check: on recreation the restored fragment
        // in the container is swapped for a new one instead of a second copy being stacked.
        getSupportFragmentManager().beginTransaction().replace(R.id.preview_container, new ParamsEditFragment()).commitAllowingStateLoss();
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
        // Same guarded flush as in onStop elsewhere: pre-draw listeners on the decor view are
        // dispatched only when the optimizer has a context and on API 21 or later, and any
        // Throwable is ignored.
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
