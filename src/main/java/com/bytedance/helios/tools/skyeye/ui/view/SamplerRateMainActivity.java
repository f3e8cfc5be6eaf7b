/*
 * Shows a menu of three sampler entries: config, resource results and API results. onCreate gives
 * each entry's inner text view its caption and puts a click listener, built with this activity, on
 * the entry itself. Every lifecycle callback reports to ActivityTracer before calling super.
 * onStop may also flush pre-draw callbacks on the window's decor view.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class SamplerRateMainActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate((Activity) this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helios_activity_sampler_rate_main);
        // All three entries share the child id R.id.text, so each lookup goes through its entry's
        // root view to reach that entry's own caption rather than the first match in the whole
        // layout.
        View findViewById = findViewById(R.id.sampler_rate_config).findViewById(R.id.text);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "findViewById<View>(R.id.\u2026ById<TextView>(R.id.text)");
        ((TextView) findViewById).setText("Config");
        // The listener sits on the entry container, so a tap anywhere on the entry triggers it,
        // not only a tap on the caption.
        findViewById(R.id.sampler_rate_config).setOnClickListener(new ConfigClickListener(this));
        // The same local is reused for each caption; only the container ids differ between the
        // three entries.
        findViewById = findViewById(R.id.sampler_rate_resource_results).findViewById(R.id.text);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "findViewById<View>(R.id.\u2026ById<TextView>(R.id.text)");
        ((TextView) findViewById).setText("Resource Results");
        findViewById(R.id.sampler_rate_resource_results).setOnClickListener(new ResourceResultsClickListener(this));
        findViewById = findViewById(R.id.sampler_rate_api_results).findViewById(R.id.text);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "findViewById<View>(R.id.\u2026ById<TextView>(R.id.text)");
        ((TextView) findViewById).setText("API Results");
        findViewById(R.id.sampler_rate_api_results).setOnClickListener(new ApiResultsClickListener(this));
    }

    @Override
    protected final void onDestroy() {
        // As in the other callbacks, ActivityTracer is notified before the super call.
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
        // Flush pending pre-draw callbacks while the optimizer is active
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            // On API 21 and above the decor view's pre-draw listeners are run now; any Throwable
            // is swallowed so that onStop finishes.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                }
            }
        }
    }
}
