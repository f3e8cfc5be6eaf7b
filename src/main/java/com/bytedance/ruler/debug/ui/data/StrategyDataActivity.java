/*
 * Debug entry screen that turns on Ruler debug mode, initializes Ruler and fills the RecyclerView
 * of layout_ruler_debug_data_resource_activity with a DataResourceItemAdapter, one row per
 * registered activity. Lifecycle callbacks report to ActivityTracer before delegating to the
 * superclass, and onStop forces a pre-draw dispatch while the transition crash optimizer has a
 * context.
 */
package com.bytedance.ruler.debug.ui.data;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class StrategyDataActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreated(this, bundle);
        super.onCreate(bundle);
        // Like the other debug screens, these run on every creation with no check for an earlier
        // setup.
        Ruler.setDebug(true);
        Ruler.init(this);
        setContentView(R.layout.layout_ruler_debug_data_resource_activity);
        // The cast assumes the view with id container in this layout is a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.container);
        // A new adapter is built on each creation and reads the registry map once at that time.
        DataResourceItemAdapter dataResourceItemAdapter = new DataResourceItemAdapter();
        recyclerView.setAdapter(dataResourceItemAdapter);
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
            // The pre-draw dispatch is skipped below API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                // Errors from the window or observer are swallowed, so onStop completes even when
                // the dispatch fails.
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
