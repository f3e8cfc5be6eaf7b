/*
 * Shows a menu screen of labelled rows and reports its lifecycle steps to ActivityTracer. onCreate
 * inflates the layout, writes each row's text into its inner text view and hooks a listener. The
 * eight click rows get a listener that holds this activity, and the two switch rows are found
 * through findCachedView. Results returned to the activity are passed on to the FileNames
 * singleton on API 21 and later. Each lifecycle override calls ActivityTracer before the
 * superclass, and onStop may force a pre-draw pass on the decor view.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.skyeye.mediaprojection.manager.FileNames;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SkyEyeEntranceActivity extends AppCompatActivity {
    /**
     * Lazily built map from view id to the view found for it; only findCachedView reads or fills
     * it.
     */
    private HashMap viewCache;

    /**
     * Returns the view for id, searching the hierarchy only on a cache miss. A null result is
     * stored too, but a null hit falls through, so the search repeats on each later call for that
     * id.
     */
    private View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The FileNames handler is only called on API 21 or later; on older versions only the
        // superclass sees the result. The final true is passed as-is to that handler.
        if (Build.VERSION.SDK_INT >= 21) {
            FileNames.getInstance().onActivityResult(requestCode, resultCode, intent, true);
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // ActivityTracer is told before super.onCreate, so it sees the creation before any content
        // view is set.
        ActivityTracer.onActivityCreate(this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.helios_activity_entrance);
        // Each row layout holds a child with id text. The row is looked up twice, once for its
        // label and once for the click listener.
        View sensitiveApiText = findViewById(R.id.sensitive_api).findViewById(R.id.text);
        // Throws with the given message if the lookup came back null, before the cast to TextView.
        Intrinsics.checkNotNullExpressionValue(sensitiveApiText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) sensitiveApiText).setText("Sensitive API");
        findViewById(R.id.sensitive_api).setOnClickListener(new SensitiveApiClickListener(this));
        View toastSwitcherText = findViewById(R.id.toast_switcher_entrance).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(toastSwitcherText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) toastSwitcherText).setText("Toast Switcher Entrance");
        findViewById(R.id.toast_switcher_entrance).setOnClickListener(new ToastSwitcherClickListener(this));
        View autoTestText = findViewById(R.id.auto_test).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(autoTestText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) autoTestText).setText("Auto Test Config");
        findViewById(R.id.auto_test).setOnClickListener(new AutoTestClickListener(this));
        View mockText = findViewById(R.id.mock).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(mockText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) mockText).setText("Mock API");
        findViewById(R.id.mock).setOnClickListener(new MockApiClickListener(this));
        View settingsText = findViewById(R.id.settings).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(settingsText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) settingsText).setText("Settings");
        findViewById(R.id.settings).setOnClickListener(new SettingsClickListener(this));
        View reportText = findViewById(R.id.report).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(reportText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) reportText).setText("Report Data");
        findViewById(R.id.report).setOnClickListener(new ReportClickListener(this));
        View permissionText = findViewById(R.id.permission).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(permissionText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) permissionText).setText("Permission Info");
        findViewById(R.id.permission).setOnClickListener(new PermissionClickListener(this));
        View sampleRateText = findViewById(R.id.sampler_rate).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(sampleRateText, "findViewById<View>(R.id.…ById<TextView>(R.id.text)");
        ((TextView) sampleRateText).setText("Sample Rate");
        findViewById(R.id.sampler_rate).setOnClickListener(new SampleRateClickListener(this));
        // The two switch rows go through findCachedView, so each row is searched once and reused
        // for the label and for the Switch lookup.
        View floatingSwitcherText = findCachedView(R.id.floating_switcher).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(floatingSwitcherText, "floating_switcher.findVi…ById<TextView>(R.id.text)");
        ((TextView) floatingSwitcherText).setText("Monitor Floating Switcher");
        ((Switch) findCachedView(R.id.floating_switcher).findViewById(R.id.switcher)).setOnCheckedChangeListener(new FloatingSwitcherCheckListener(this));
        // Unlike the floating row, this switch gets a shared singleton listener that holds no
        // reference to this activity.
        View appOpsSwitcherText = findCachedView(R.id.appops_switcher).findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(appOpsSwitcherText, "appops_switcher.findViewById<TextView>(R.id.text)");
        ((TextView) appOpsSwitcherText).setText("AppOps Floating Switcher");
        ((Switch) findCachedView(R.id.appops_switcher).findViewById(R.id.switcher)).setOnCheckedChangeListener(AppOpsSwitcherCheckListener.INSTANCE);
    }

    @Override
    protected final void onDestroy() {
        // Each lifecycle override reports to ActivityTracer first and then calls the superclass.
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
        // Dispatch a pre-draw pass when the transition crash workaround is active.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            // Any Throwable from the pre-draw dispatch is swallowed, so onStop still returns
            // normally.
            try {
                getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable ignored) {
            }
        }
    }
}
