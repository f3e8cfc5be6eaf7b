/*
 * Debug screen that turns on Ruler's debug mode, initialises Ruler with this activity, and lists
 * the available test screens through a TestItemAdapter. Each lifecycle callback reports to
 * ActivityTracer before calling super. onStop may also force a pre-draw pass on the window.
 */
package com.bytedance.ruler.debug.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class ParamsPreviewActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        Ruler.setDebugMode(true);
        Ruler.init((Context) this);
        setContentView(R.layout.layout_ruler_debug_main);
        // The view with id container must be a RecyclerView, or this cast throws
        // ClassCastException.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.container);
        TestItemAdapter testItemAdapter = new TestItemAdapter();
        // No layout manager is set here, so it must come from the layout XML; without one the
        // RecyclerView lays out no rows.
        recyclerView.setAdapter(testItemAdapter);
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
        super.onStop();
        // This runs only when EnterTransitionCrashOptimizer holds a context and the API level is
        // 21 or higher. Any Throwable is swallowed so that onStop always completes.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable th) {
            }
        }
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }
}
