/*
 * Closes itself as soon as it is created; on stop it runs the normal stop, then, when the
 * transition crash optimizer has a context, forces one pre-draw dispatch on the window's view tree
 * and ignores any error from that dispatch.
 */
package com.android.ttcjpaysdk.base.framework;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public class CJPayAlipaySignReturnActivity extends AppCompatActivity {
    // Stops the activity, then forces a pre-draw pass while the crash optimizer is active.
    public static void dispatchPreDrawAndStop(CJPayAlipaySignReturnActivity activity) {
        activity.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Gives the static helper a way to reach AppCompatActivity.onStop, since onStop here is
     * overridden to go through that helper.
     */
    public void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        finish();
        super.onCreate(bundle);
    }

    @Override
    public void onStop() {
        dispatchPreDrawAndStop(this);
    }
}
