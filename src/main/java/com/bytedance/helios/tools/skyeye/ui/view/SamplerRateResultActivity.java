/*
 * Shows one sampler JSON view, chosen by the int extra "id" of the starting intent. Id 1 shows the
 * current SamplerConfigHolder config in a JsonEditView, warns when that config is custom, and
 * reveals update and reset buttons. Ids 2 and 3 show the resource and API sample results from
 * SampleRateManager. Any other id, including a missing extra that reads as 0, leaves the layout as
 * inflated; updateConfigAndFinish is a static helper that pushes the holder's config to
 * SampleRateManager, closes the screen and shows a toast.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.sampler.SampleRateManager;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.skyeye.ui.model.SamplerConfigHolder;
import com.bytedance.helios.tools.skyeye.utils.JsonUtils;
import com.bytedance.ies.jsoneditor.ui.JsonEditView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.util.HashMap;
import java.util.Map;

public final class SamplerRateResultActivity extends AppCompatActivity {
    /**
     * Id-to-view map used by findCachedViewById, created on first use.
     */
    private HashMap viewCache;

    /**
     * Reads the config from SamplerConfigHolder at call time and does not read the editor view
     * itself, so whatever should be applied must already be in the holder. The config reaches
     * SampleRateManager before finish is called, and the toast uses the finishing activity as its
     * context.
     */
    public static final void updateConfigAndFinish(SamplerRateResultActivity activity) {
        SampleRateManager.INSTANCE.updateConfig(SamplerConfigHolder.getConfig());
        activity.finish();
        Toast.makeText((Context) activity, (CharSequence) "Update Success!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the view with the given id, caching the lookup.
     *
     * @param i the view id
     * @return the view
     */
    public final View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A stored null counts as a miss, so a missing id is looked up again on each call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate((Activity) this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helios_activity_sampler_rate_result);
        // A missing extra reads as 0, which matches no case and leaves the screen without hint
        // text or JSON.
        switch (getIntent().getIntExtra("id", 0)) {
            case 1:
                // The reminder dialog does not stop the rest of this case; the config is shown
                // whether or not it appears.
                if (SamplerConfigHolder.isCustomConfig()) {
                    new AlertDialog.Builder((Context) this).setMessage("Attention! The config is custom now!").setTitle("Reminder").setPositiveButton((CharSequence) "OK", DismissDialogListener.INSTANCE).show();
                }
                TextView textView = (TextView) findCachedViewById(R.id.sampler_hint_text);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) textView, "sampler_hint_text");
                textView.setText("Config:");
                ((JsonEditView) findCachedViewById(R.id.sampler_view)).setJson(JsonUtils.toJson(SamplerConfigHolder.getConfig()));
                Button button = (Button) findCachedViewById(R.id.update_config_button);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) button, "update_config_button");
                // Only id 1 changes the visibility of the buttons; ids 2 and 3 leave both as the
                // layout declares them.
                button.setVisibility(View.VISIBLE);
                ((Button) findCachedViewById(R.id.update_config_button)).setOnClickListener(new UpdateConfigClickListener(this));
                button = (Button) findCachedViewById(R.id.reset_config_button);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) button, "reset_config_button");
                button.setVisibility(View.VISIBLE);
                ((Button) findCachedViewById(R.id.reset_config_button)).setOnClickListener(new ResetConfigClickListener(this));
                return;
            case 2:
                TextView textView2 = (TextView) findCachedViewById(R.id.sampler_hint_text);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) textView2, "sampler_hint_text");
                textView2.setText("Resource Sample Result:");
                ((JsonEditView) findCachedViewById(R.id.sampler_view)).setJson(JsonUtils.toJson(JsonUtils.fromJson(SampleRateManager.getResourceSampleResult(), Map.class)));
                return;
            case 3:
                TextView textView3 = (TextView) findCachedViewById(R.id.sampler_hint_text);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) textView3, "sampler_hint_text");
                textView3.setText("Api Sample Result:");
                ((JsonEditView) findCachedViewById(R.id.sampler_view)).setJson(JsonUtils.toJson(JsonUtils.fromJson(SampleRateManager.getApiSampleResult(), Map.class)));
                return;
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
        // Flush pending pre-draw callbacks while the optimizer is active
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            // As in the other screens, the dispatch is limited to API 21 and above, and its errors
            // are swallowed.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                }
            }
        }
    }
}
