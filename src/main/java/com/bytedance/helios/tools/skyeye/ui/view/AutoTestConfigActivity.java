/*
 * Shows the current auto-test task id and case name taken from AutoTestController.INSTANCE. It
 * also attaches ClearTaskListener.INSTANCE to the clear_task button. Each lifecycle callback
 * reports to ActivityTracer before the superclass handles it. onStop may also force a pre-draw
 * pass on the window.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.autotest.AutoTestController;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class AutoTestConfigActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(Bundle bundle) {
        // The tracer hears of the lifecycle event before the superclass does, and every other
        // callback below keeps that same order.
        ActivityTracer.onActivityCreate((Activity) this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.activity_auto_test_config);
        // Both labels are read once here, and nothing in this class refreshes them later, so they
        // show the controller's values as of creation.
        TextView textView = (TextView) findViewById(R.id.task_id);
        textView.setText(AutoTestController.INSTANCE.getTaskId());
        TextView textView2 = (TextView) findViewById(R.id.case_name);
        textView2.setText(AutoTestController.INSTANCE.getCaseName());
        ((Button) findViewById(R.id.clear_task)).setOnClickListener(ClearTaskListener.INSTANCE);
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStop(this);
        super.onStop();
        // This runs only when EnterTransitionCrashOptimizer has a context and the device runs API
        // 21 or later. It forces a pre-draw dispatch on the decor view's ViewTreeObserver. Any
        // Throwable raised there is discarded, so onStop still returns normally.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                ((Activity) this).getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable th) {
            }
        }
    }
}
