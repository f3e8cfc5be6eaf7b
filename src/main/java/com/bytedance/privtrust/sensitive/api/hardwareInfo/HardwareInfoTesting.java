/*
 * Test screen that registers the hardware and network sensitive-API modules on every Android
 * version, adds two more modules only on newer versions, and runs a named module method on
 * request. For getHostAddress it calls the method reflectively through invokeMethod, where the
 * Helios hook may supply the answer before the real call, and shows the result in a toast. Each
 * lifecycle callback reports to ActivityTracer before it delegates to the base class. onStop goes
 * through the static helper instead, which calls super.onStop via callSuperOnStop and then flushes
 * pre-draw listeners.
 */
package com.bytedance.privtrust.sensitive.api.hardwareInfo;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.helios.sdk.HeliosHook;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.hardwareInfo.HardwareInfo;
import com.bytedance.privtest.sensitive_api.hardwareInfo.HardwareInfoUpperLollipopMR1;
import com.bytedance.privtest.sensitive_api.hardwareInfo.HardwareInfoUpperO;
import com.bytedance.privtest.sensitive_api.networkInfo.NetworkInfo;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.lang.reflect.Method;

public final class HardwareInfoTesting extends SensitiveAPIView {
    private HardwareInfo hardwareInfo;
    private NetworkInfo networkInfo;
    /**
     * Stays null below Android O, because createCurrentAPIModuleList creates it only on Android O
     * and later.
     */
    private HardwareInfoUpperO hardwareInfoUpO;
    /**
     * Stays null below API 22 (LOLLIPOP_MR1).
     */
    private HardwareInfoUpperLollipopMR1 hardwareInfoUpLollipopMR1;

    // Stops the activity, then flushes pending pre-draw listeners to avoid enter transition crashes.
    public static void stopWithPreDrawDispatch(HardwareInfoTesting testing) {
        // A static method cannot call super.onStop, so the public bridge runs it, and the stop
        // always happens before any pre-draw dispatch.
        testing.callSuperOnStop();
        // The dispatch runs only when the optimizer holds a context and the device is at API 21 or
        // higher. Any throwable from it is swallowed, so the stop never fails here.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = testing;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    // Reflective invocation routed through the Helios monitor, which may supply the result itself.
    private static Object invokeMethod(Method method, Object receiver, Object[] args) {
        try {
            // The same action code 110000 is passed to preInvoke below.
            HeliosHook.beginAction(110000);
            // The receiver and the arguments are packed into a two-element array, and the
            // signature string ties this call to the matching postInvoke.
            Pair pair = HeliosHook.preInvoke(method, new Object[]{receiver, args}, 110000, "java.lang.Object", true,
                    "com_bytedance_privtrust_sensitive_api_hardwareInfo_HardwareInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            // When the hook reports true, its value is returned and neither the real invoke nor
            // postInvoke runs.
            if ((Boolean) pair.first) {
                return pair.second;
            }
            Object result = method.invoke(receiver, args);
            HeliosHook.postInvoke(result, method, new Object[]{receiver, args},
                    "com_bytedance_privtrust_sensitive_api_hardwareInfo_HardwareInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return result;
        } catch (Throwable thrown) {
            // Any failure, including the InvocationTargetException from invoke, propagates
            // unwrapped and unchecked.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Exposes super.onStop so the static stop helper can reach it.
     */
    public final void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        hardwareInfo = new HardwareInfo(this);
        // Each module is passed with a label for its monitored API count.
        initTestModule(this, hardwareInfo,"hardwareInfo 监控覆盖的API数: ");

        networkInfo = new NetworkInfo(this);
        initTestModule(this, networkInfo,"networkInfo 监控覆盖的API数: ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hardwareInfoUpLollipopMR1 = new HardwareInfoUpperLollipopMR1(this);
            initTestModule(this, hardwareInfoUpLollipopMR1,"HardwareInfoUpperLollipopMR1 监控覆盖的API数: ");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hardwareInfoUpO = new HardwareInfoUpperO(this);
            initTestModule(this, hardwareInfoUpO,"HardwareInfoUpperO 监控覆盖的API数: ");
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.traceCreate(this, bundle);
        super.onCreate(bundle);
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
        // Does not call super.onStop directly; the helper does that through callSuperOnStop.
        stopWithPreDrawDispatch(this);
    }

    @Override
    public final void runMethodByName(String methodName) {
        // The base handling runs first. Only getHostAddress gets extra handling here, and any
        // other name ends after this call.
        super.runMethodByName(methodName);

        Method method = getMethod(methodName);
        String fullClassName = method.getDeclaringClass().getName();
        // The target module is found by the fully qualified name of the method's declaring class.
        SensitiveAPIModule targetModule = getTestModuleByName(fullClassName);

        if (method.getName().equals("getHostAddress")) {
            String hostUrl = "www.baidu.com";
            // The host and the reflection flag are the two arguments; a null result shows as "null".
            showResultInToast(hostUrl + ", getHostAddress",
                    String.valueOf(invokeMethod(method, targetModule, new Object[]{hostUrl, isReflect()})));
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked and cannot fail, so the throwable leaves
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
