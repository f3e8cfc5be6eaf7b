/*
 * Drives clipboard API tests. A Clipboard module is always registered, plus a ClipboardUpperP
 * module on API 28 and later. When a method is picked by name, runMethodByName finds the module
 * that declares it and, for four known names, builds matching arguments. It then calls the method
 * through invokeReflect, which lets ApiInterceptor answer the call before it runs or observe its
 * result afterwards. A single listener made in the constructor is shared by the add and remove
 * calls and shows a toast on each primary clip change. Lifecycle callbacks report to
 * ActivityTracer, and onStop goes through enterTransitionOnStop.
 */
package com.bytedance.privtrust.sensitive.api.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import com.bytedance.helios.sdk.ApiInterceptor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.clipboard.Clipboard;
import com.bytedance.privtest.sensitive_api.clipboard.ClipboardUpperP;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public final class ClipboardTesting extends SensitiveAPIView {
    /**
     * Created once in the constructor and never reassigned, so the instance handed to
     * removeListener is the same one addListener registered.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listenerFunction;
    private Clipboard clipboard;
    private ClipboardUpperP clipboardUpP;

    /**
     * Runs the superclass stop through callSuperOnStop, since a static method cannot call super.
     * Then, if the transition optimizer has a context and the device is on API 21 or later, it
     * flushes pre-draw listeners, swallowing any Throwable.
     */
    public static void enterTransitionOnStop(ClipboardTesting testing) {
        testing.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = testing;
            if (Build.VERSION.SDK_INT >= 21) {
                // Flush pending pre-draw callbacks once the activity has stopped
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Invoked by listenerFunction on every primary clip change; 0 is Toast.LENGTH_SHORT.
     */
    final void onClipboardChangeListener() {
        Toast.makeText(this, "Surprised! ", 0).show();
    }

    public final void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        Context context = this;
        this.clipboard = new Clipboard(context);
        SensitiveAPIView view = this;
        Clipboard clipboard = this.clipboard;
        if (clipboard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clipboard");
        }
        initTestModule(view, clipboard, "Clipboard 监控覆盖的API数: ");
        // ClipboardUpperP is only built and registered from API 28 on; below that its field stays
        // null.
        if (Build.VERSION.SDK_INT >= 28) {
            this.clipboardUpP = new ClipboardUpperP(context);
            ClipboardUpperP clipboardUpP = this.clipboardUpP;
            if (clipboardUpP == null) {
                Intrinsics.throwUninitializedPropertyAccessException("clipboardUpP");
            }
            initTestModule(view, clipboardUpP, "ClipboardUpperP 监控覆盖的API数: ");
        }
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
        // The helper performs the superclass stop, so onStop must not call super.onStop as well.
        enterTransitionOnStop(this);
    }

    @Override
    public final void runMethodByName(String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        super.runMethodByName(methodName);
        // A name with no matching method yields null and ends here with a NullPointerException.
        Method method = getMethod(methodName);
        if (method == null) {
            Intrinsics.throwNpe();
        }
        Class declaringClass = method.getDeclaringClass();
        Intrinsics.checkExpressionValueIsNotNull((Object) declaringClass, "method!!.declaringClass");
        String name = declaringClass.getName();
        Intrinsics.checkExpressionValueIsNotNull((Object) name, "method!!.declaringClass.name");
        SensitiveAPIModule testModuleByName = getTestModuleByName(name);
        String text = "test clip text";
        // Each branch passes isReflect() first, then the payload that API takes; a name matching
        // none of the four gets no call from here. For example, setPrimaryClip receives a ClipData
        // labelled "From clipboard testing activity", with MIME type list {"test"} and one item
        // holding "test clip text".
        if (method.getName().equals("setPrimaryClip")) {
            invokeReflect(method, testModuleByName, new Object[]{isReflect(), new ClipData(new ClipDescription("From clipboard testing activity", new String[]{"test"}), new ClipData.Item(text))});
        } else if (method.getName().equals("setText")) {
            invokeReflect(method, testModuleByName, new Object[]{isReflect(), text});
        } else if (method.getName().equals("addListener")) {
            // Both listener branches pass the same listenerFunction, so a later removeListener
            // undoes an earlier addListener.
            invokeReflect(method, testModuleByName, new Object[]{isReflect(), listenerFunction});
        } else if (method.getName().equals("removeListener")) {
            invokeReflect(method, testModuleByName, new Object[]{isReflect(), listenerFunction});
        }
    }

    /**
     * Wraps Method.invoke. ApiInterceptor.enter is called first, then beforeInvoke receives the
     * method plus the receiver and argument array. When the pair's first value is true, the real
     * call is skipped and the pair's second value is returned. Otherwise the method runs and
     * afterInvoke sees its result; afterInvoke is not reached if invoke throws.
     */
    private static Object invokeReflect(Method method, Object receiver, Object[] args) {
        try {
            ApiInterceptor.enter(110000);
            Pair pair = ApiInterceptor.beforeInvoke(method, new Object[]{receiver, args}, 110000, "java.lang.Object", true, "com_bytedance_privtrust_sensitive_api_clipboard_ClipboardTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            if (((Boolean) pair.first).booleanValue()) {
                return pair.second;
            }
            Object invoke = method.invoke(receiver, args);
            ApiInterceptor.afterInvoke(invoke, method, new Object[]{receiver, args}, "com_bytedance_privtrust_sensitive_api_clipboard_ClipboardTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return invoke;
        } catch (Throwable thrown) {
            // Failures propagate unwrapped, including the InvocationTargetException that
            // Method.invoke puts around the target's own exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so a checked throwable passes through
        // with no catch or throws clause. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Builds the one listener that both listener branches of runMethodByName hand over; it
     * forwards each clip change to onClipboardChangeListener.
     */
    public ClipboardTesting() {
        super();
        this.listenerFunction = (ClipboardManager.OnPrimaryClipChangedListener) new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public final void onPrimaryClipChanged() {
                onClipboardChangeListener();
            }
        };
    }
}
