/*
 * Screen that hosts a single multi-process test module, shows the current process id, and offers a
 * button that opens the telephony test screen. In onCreate the base setup runs first. Then the
 * button is added, setCurrentRlueConfName receives "MultiProcessTestRule", and the pid is logged
 * on screen. Each lifecycle callback reports to ActivityTracer before it delegates. onStop goes
 * through the static helper, which stops the activity via callSuperOnStop and then flushes
 * pre-draw listeners.
 */
package com.bytedance.privtrust.sensitive.api.multiProcess;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.privtrust.sensitive.api.telephonyInfo.TelephonyInfoTesting;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;


public final class SecondProcessActivity extends SensitiveAPIView {

    /**
     * Created with a null marker.
     */
    public static final SecondProcessActivity$Companion Companion = new SecondProcessActivity$Companion(null);
    /**
     * ID of the jump button; onClick compares against the literal 8001, which has the same value.
     */
    public static final int JUMP_BUTTON_ID = 8001;
    private ForMultiProcessTestInfo forMultiProcessTestInfo;

    // Stops the activity, then flushes pending pre-draw listeners to avoid enter transition crashes.
    public static void stopWithPreDrawDispatch(SecondProcessActivity activity) {
        activity.callSuperOnStop();
        // Pre-draw listeners are flushed only when the optimizer has a context on API 21 or
        // higher, after the stop; any throwable is ignored.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity stoppedActivity = activity;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    stoppedActivity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Bridge that lets the static stop helper reach super.onStop.
     */
    public final void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        forMultiProcessTestInfo = new ForMultiProcessTestInfo(this);
        // The single module is appended to the current list, and then this activity is registered
        // as its test observer.
        getCurrentAPIModuleList().add(forMultiProcessTestInfo);
        forMultiProcessTestInfo.registerTestObserver(this);
    }

    public final void createUI() {
        createButton(this.mInteractVerticalLeft, JUMP_BUTTON_ID, "点击跳转到Telephony合集");
    }

    @Override
    @RequiresApi(api = 18)
    public final void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onClick(view);
        // The base class handles every click first; only the jump button then starts
        // TelephonyInfoTesting, using an Intent built on the application context.
        if (view.getId() == 8001) {
            startActivity(new Intent(getApplicationContext(), TelephonyInfoTesting.class));
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.traceCreate(this, bundle);
        super.onCreate(bundle);
        // The button is created only after super.onCreate has run.
        createUI();
        setCurrentRlueConfName("MultiProcessTestRule");
        // The on-screen log shows the pid of the process this activity runs in.
        setLogOnScreen("Current pid: "+android.os.Process.myPid());
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.traceDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.tracePause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.traceResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.traceStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.traceStop(this);
        // super.onStop runs inside the helper via callSuperOnStop.
        stopWithPreDrawDispatch(this);
    }
}
