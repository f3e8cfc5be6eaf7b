/*
 * Debug screen that turns on Ruler's debug mode, initialises Ruler, and hosts an
 * ApiInvokeTestFragment in the container view. Lifecycle callbacks report to ActivityTracer before
 * super, as in ParamsPreviewActivity, and onStop may force a pre-draw pass.
 */
package com.bytedance.ruler.debug.ui.apiinvoke;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.ruler.Ruler;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

public final class APITestActivity extends AppCompatActivity {
  @Override protected final void onCreate(Bundle savedInstanceState) {
    ActivityTracer.onActivityCreate(this, savedInstanceState);
    super.onCreate(savedInstanceState);
    Ruler.setDebugMode(true);
    Ruler.init((Context) this);
    setContentView(R.layout.layout_ruler_debug_api_test_activity);
    // replace swaps out any fragment already in the container, including one restored from saved
    // state, so each onCreate shows a fresh fragment. commitAllowingStateLoss does not throw if
    // state has already been saved.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, new ApiInvokeTestFragment())
        .commitAllowingStateLoss();
  }

  @Override protected final void onStart() {
    ActivityTracer.onActivityStart(this);
    super.onStart();
  }

  @Override protected final void onResume() {
    ActivityTracer.onActivityResume(this);
    super.onResume();
  }

  @Override protected final void onPause() {
    ActivityTracer.onActivityPause(this);
    super.onPause();
  }

  @Override protected final void onStop() {
    ActivityTracer.onActivityStop(this);
    super.onStop();
    // The pre-draw dispatch needs both a context in EnterTransitionCrashOptimizer and API level 21
    // or higher. Errors it throws are swallowed.
    if (EnterTransitionCrashOptimizer.getContext() != null) {
      if (Build.VERSION.SDK_INT >= 21) {
        try {
          getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        } catch (Throwable e) {
        }
      }
    }
  }

  @Override protected final void onDestroy() {
    ActivityTracer.onActivityDestroy(this);
    super.onDestroy();
  }
}
