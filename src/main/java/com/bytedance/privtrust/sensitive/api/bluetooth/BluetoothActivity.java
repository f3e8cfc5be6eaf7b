/*
 * Shows the Bluetooth test screen. When the base SensitiveAPIView asks for its module list, a
 * BluetoothInfo bound to this activity is built and registered with a label. Each lifecycle
 * callback reports to ActivityTracer before the superclass runs. onStop instead goes through
 * enterTransitionOnStop, which runs the superclass stop and then may flush pre-draw listeners.
 * runMethodByName resolves the chosen method and looks up the module that declares it.
 */
package com.bytedance.privtrust.sensitive.api.bluetooth;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.bluetooth.BluetoothInfo;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public final class BluetoothActivity extends SensitiveAPIView {
    private BluetoothInfo bluetoothInfo;

    /**
     * Static, so it cannot call super.onStop itself and goes through callSuperOnStop first; this
     * keeps Android's rule that onStop must reach the superclass. The flush only runs when
     * EnterTransitionCrashOptimizer has a context and the device is on API 21 or later, and any
     * Throwable it raises is swallowed so stopping never fails on it.
     */
    public static void enterTransitionOnStop(BluetoothActivity activity) {
        activity.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity target = activity;
            if (Build.VERSION.SDK_INT >= 21) {
                // Flush pending pre-draw callbacks once the activity has stopped
                try {
                    target.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Exposes the superclass onStop to the static helper; onStop must not also call super.onStop,
     * or the superclass stop would run twice.
     */
    public final void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        this.bluetoothInfo = new BluetoothInfo(this);
        SensitiveAPIView view = this;
        BluetoothInfo bluetoothInfo = this.bluetoothInfo;
        if (bluetoothInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bluetoothInfo");
        }
        // Registers the module with this view under the label text, which is shown ahead of the
        // covered-API count.
        initTestModule(view, bluetoothInfo, "BluetoothInfo 监控覆盖的API数：");
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.onCreate(this, bundle);
        super.onCreate(bundle);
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
        // Stands in for a direct super.onStop call: the helper runs the superclass stop, so
        // dropping this line would skip it.
        enterTransitionOnStop(this);
    }

    @Override
    public final void runMethodByName(String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        super.runMethodByName(methodName);
        // An unknown name yields null, which ends the call with a NullPointerException from
        // throwNpe.
        Method method = getMethod(methodName);
        if (method == null) {
            Intrinsics.throwNpe();
        }
        Class declaringClass = method.getDeclaringClass();
        Intrinsics.checkExpressionValueIsNotNull((Object) declaringClass, "method!!.declaringClass");
        String name = declaringClass.getName();
        Intrinsics.checkExpressionValueIsNotNull((Object) name, "method!!.declaringClass.name");
        // The registered module is keyed by the fully qualified name of the class that declares
        // the method.
        getTestModuleByName(name);
    }
}
