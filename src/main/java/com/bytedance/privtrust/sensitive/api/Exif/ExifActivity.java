/*
 * A test screen builds an ExifInfo module and hands it to the shared SensitiveAPIView code, which
 * lists its APIs and runs them. Each lifecycle callback reports to ActivityTracer before it calls
 * the superclass. onStop is the exception: it goes through enterTransitionOnStop, which runs the
 * superclass stop via onStopSuper and may then force a pre-draw pass on the window.
 */
package com.bytedance.privtrust.sensitive.api.Exif;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.lang.reflect.Method;

public final class ExifActivity extends SensitiveAPIView {
    /**
     * Assigned only in createCurrentAPIModuleList.
     */
    private ExifInfo mediaInfo;

    @Override
    protected final void onStop() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityStoped(this);
        // The superclass stop runs inside this helper, so the tracer always hears of the stop
        // before it happens.
        enterTransitionOnStop(this);
    }

    // Runs the real onStop, then flushes a pending pre-draw while the crash optimizer is active.
    public static void enterTransitionOnStop(ExifActivity activity) {
        activity.onStopSuper();
        android.content.Context context = EnterTransitionCrashOptimizer.getContext();
        // Without an optimizer context the method ends here, after the superclass stop has already
        // run.
        if (context == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
        } else {
            try {
                // Any throwable from the dispatch is swallowed, so a failure here cannot escape
                // onStop.
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Lets the static helper reach super.onStop, which static code cannot call directly.
     */
    public final void onStopSuper() {
        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestory(this);
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onCreate(android.os.Bundle bundle) {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityCreate(this, bundle);
        super.onCreate(bundle);
    }

    @Override
    public final void createCurrentAPIModuleList() {
        this.mediaInfo = new ExifInfo(this);
        initTestModule(this, mediaInfo, "mediaInfo 监控覆盖的API数：");
    }

    @Override
    public final void runMethodByName(String methodName) {
        super.runMethodByName(methodName);
        // The superclass runs the method first; the lookup here resolves the owning module by the
        // method's declaring class name.
        Method method = getMethod(methodName);
        String declaringClass = method.getDeclaringClass().getName();
        getTestModuleByName(declaringClass);
    }
}
