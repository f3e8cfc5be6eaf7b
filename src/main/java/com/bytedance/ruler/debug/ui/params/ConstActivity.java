/*
 * Hosts the Ruler debug editor for constants: onCreate turns on Ruler debug mode, initialises
 * Ruler with this activity, inflates a layout and puts a ParamsEditFragment tagged with type
 * "const" in its container. Each lifecycle callback reports to ActivityTracer before calling the
 * superclass, and onStop may also force a pre-draw pass.
 */
package com.bytedance.ruler.debug.ui.params;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.ruler.debug.ParamsEditFragment;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class ConstActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onCreate(this, bundle);
        super.onCreate(bundle);
        Ruler.setDebug(true);
        Ruler.init((Context) this);
        setContentView(R.layout.layout_ruler_debug_params_preview_activity);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        ParamsEditFragment paramsEditFragment = new ParamsEditFragment();
        Bundle arguments = new Bundle();
        // This "type" value is the only difference from ParamActivity, which passes "params" to
        // the same fragment class.
        arguments.putString("type", "const");
        paramsEditFragment.setArguments(arguments);
        // Nothing checks the saved bundle, so a recreated activity replaces any restored fragment
        // with a new one; commitAllowingStateLoss avoids an exception if state was already saved.
        beginTransaction.replace(R.id.container, paramsEditFragment).commitAllowingStateLoss();
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onPause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onStop(this);
        super.onStop();
        // The pre-draw dispatch runs only when the optimizer has a context and the device is on
        // API 21 or later, and any Throwable from it is swallowed.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            if (Build.VERSION.SDK_INT >= 21) {
                // Dispatch pending pre-draw callbacks once the activity is stopped.
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
