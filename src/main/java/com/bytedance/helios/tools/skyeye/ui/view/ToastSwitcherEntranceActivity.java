/*
 * Builds one toggle row per toast switcher named by parseToastNotify and appends the rows to a
 * container, reporting lifecycle steps to ActivityTracer. Each row's switch starts from the value
 * saved in PreferenceUtils under a key made by SkyEyeUtils.toSwitchKey, falling back to the map's
 * value. That same key is handed to the row's listener. onStop may force a pre-draw pass on the
 * decor view.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.sdk.utils.PreferenceUtils;
import com.bytedance.helios.tools.config.parseToastNotify;
import com.bytedance.helios.tools.skyeye.util.SkyEyeUtils;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ToastSwitcherEntranceActivity extends AppCompatActivity {
    /**
     * Holds only the toast_switchers container, keyed by its id, and is filled on the first loop
     * pass.
     */
    private HashMap viewCache;

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onActivityCreate(this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.helios_activity_toast_switcher_entrance);
        // With an empty map no rows are added and the container stays as the layout defines it.
        for (Map.Entry<String, Boolean> entry : parseToastNotify.getToastSwitchers().entrySet()) {
            Context context = this;
            // Width -1 is MATCH_PARENT. The height is 100dp converted to pixels for this screen,
            // and a 30dp top margin separates the rows.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) SkyEyeUtils.dpToPx(context, 100.0f));
            layoutParams.setMargins(0, (int) SkyEyeUtils.dpToPx(context, 30.0f), 0, 0);
            // Inflated without a parent, so the row gets no layout params from the container; they
            // are set explicitly instead.
            View view = LayoutInflater.from(context).inflate(R.layout.helios_include_switcher_normal, null);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.rounded_rectangle);
            String key = SkyEyeUtils.toSwitchKey(entry.getKey());
            // A saved preference wins; the map value is used only when nothing is stored under the
            // key.
            boolean checked = PreferenceUtils.getBoolean(key, entry.getValue().booleanValue());
            TextView textView = (TextView) view.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(textView, "view.text");
            textView.setText(entry.getKey());
            Switch switcher = (Switch) view.findViewById(R.id.switcher);
            Intrinsics.checkNotNullExpressionValue(switcher, "view.switcher");
            switcher.setChecked(checked);
            ((Switch) view.findViewById(R.id.switcher)).setOnCheckedChangeListener(new ToastSwitcherCheckListener(key));
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }
            // The container is found once and reused for every later row.
            View container = (View) this.viewCache.get(Integer.valueOf(R.id.toast_switchers));
            if (container == null) {
                container = findViewById(R.id.toast_switchers);
                this.viewCache.put(Integer.valueOf(R.id.toast_switchers), container);
            }
            ((LinearLayout) container).addView(view);
        }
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
        // Dispatch a pre-draw pass when the transition crash workaround is active.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            // Any Throwable is swallowed so onStop completes.
            try {
                getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable ignored) {
            }
        }
    }
}
