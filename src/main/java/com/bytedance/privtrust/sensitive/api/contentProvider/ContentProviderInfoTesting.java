/*
 * Drives content provider API tests, registering one ContentProviderInfo module with a label when
 * the base view asks for modules. runMethodByName resolves the picked method and its declaring
 * module. For two known names it calls the method through invokeReflect, which lets ApiInterceptor
 * short-circuit or observe the call, and shows the outcome in a toast under "contact_status". The
 * two calls are a query of the contacts content URI and a batch with one insert against the
 * "com.android.contacts" authority. Lifecycle callbacks report to ActivityTracer, and onStop
 * routes through enterTransitionOnStop so the superclass stop still runs.
 */
package com.bytedance.privtrust.sensitive.api.contentProvider;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;

import com.bytedance.helios.sdk.ApiInterceptor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.contentProvider.ContentProviderInfo;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ContentProviderInfoTesting extends SensitiveAPIView {
    private ContentProviderInfo contentProviderInfo;

    /**
     * Calls the superclass stop through callSuperOnStop, since static code cannot use super. It
     * then flushes pre-draw listeners only when the optimizer has a context and the API level is
     * 21 or higher, ignoring any Throwable.
     */
    public static void enterTransitionOnStop(ContentProviderInfoTesting testing) {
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
     * Gives the static helper access to the superclass onStop; onStop itself must not call it
     * again.
     */
    public final void callSuperOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        // The field is assigned just before it is registered, so the module passed on is never
        // null.
        this.contentProviderInfo = new ContentProviderInfo(this);
        initTestModule(this, contentProviderInfo, "contentProviderInfo 监控覆盖的API数: ");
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
        // The helper runs the superclass stop; removing this call would skip it.
        enterTransitionOnStop(this);
    }

    @Override
    public final void runMethodByName(String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        super.runMethodByName(methodName);
        // The batch is built on every call, before the method is resolved, but only
        // contentResolverApplyBatch passes it on. Its single insert targets the contacts authority
        // URI with the value "id" 0 (being the first operation, it has no earlier result to refer to).
        ArrayList arrayList = new ArrayList();
        arrayList.add(ContentProviderOperation.newInsert(ContactsContract.AUTHORITY_URI).withValue("id", 0).build());
        // getMethod returns null for an unknown name, which becomes a NullPointerException below.
        Method method = getMethod(methodName);
        if (method == null) {
            Intrinsics.throwNpe();
        }
        Class declaringClass = method.getDeclaringClass();
        Intrinsics.checkExpressionValueIsNotNull((Object) declaringClass, "method!!.declaringClass");
        String name = declaringClass.getName();
        Intrinsics.checkExpressionValueIsNotNull((Object) name, "method!!.declaringClass.name");
        // The module is found by the fully qualified name of the class that declares the method.
        SensitiveAPIModule testModuleByName = getTestModuleByName(name);
        // A null result from the call or from the interceptor is shown as "null".
        if (method.getName().equals("contentResolverQuery")) {
            showResultInToast("contact_status", String.valueOf(invokeReflect(method, testModuleByName, new Object[]{isReflect(), ContactsContract.Contacts.CONTENT_URI})));
        } else if (method.getName().equals("contentResolverApplyBatch")) {
            // "com.android.contacts" is ContactsContract.AUTHORITY, the same authority whose URI
            // the prepared insert targets. resultText turns the batch outcome into toast text.
            // Method names other than these two run nothing here beyond the base call.
            showResultInToast("contact_status", resultText(invokeReflect(method, testModuleByName, new Object[]{isReflect(), "com.android.contacts", arrayList})));
        }
    }

    /**
     * Reflective call gated by ApiInterceptor: enter, then beforeInvoke. If the pair's first value
     * is true, the pair's second value is returned without invoking. Otherwise invoke runs and
     * afterInvoke receives the result; afterInvoke is skipped if invoke throws.
     */
    private static Object invokeReflect(Method method, Object receiver, Object[] args) {
        try {
            ApiInterceptor.enter(110000);
            Pair pair = ApiInterceptor.beforeInvoke(method, new Object[]{receiver, args}, 110000, "java.lang.Object", true, "com_bytedance_privtrust_sensitive_api_contentProvider_ContentProviderInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            if (((Boolean) pair.first).booleanValue()) {
                return pair.second;
            }
            Object invoke = method.invoke(receiver, args);
            ApiInterceptor.afterInvoke(invoke, method, new Object[]{receiver, args}, "com_bytedance_privtrust_sensitive_api_contentProvider_ContentProviderInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return invoke;
        } catch (Throwable thrown) {
            // Any failure, including InvocationTargetException from Method.invoke, is rethrown as
            // is rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased, unchecked cast lets a checked throwable escape undeclared; the
        // RuntimeException return type exists only so callers can write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
