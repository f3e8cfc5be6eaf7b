/*
 * A test screen exercises AccountInfo APIs by reflection and shows their results in toasts.
 * runMethodByName picks arguments by method name and routes each call through invokeReflect.
 * invokeReflect lets ApiInvokeMonitor intercept the call before it happens and report on it
 * afterwards. Lifecycle callbacks notify ActivityTracer before delegating. Stopping runs the
 * superclass onStop first, then optionally dispatches a pre-draw when the crash optimizer has a
 * context.
 */
package com.bytedance.privtrust.sensitive.api.accountInfo;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.helios.sdk.ApiInvokeMonitor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.accountInfo.AccountInfo;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.lang.reflect.Method;

public final class AccountInfoTesting extends SensitiveAPIView {
    private AccountInfo accountInfo;

    @Override
    protected final void onStop() {
        com.bytedance.helios.sdk.utils.ActivityTracer.onActivityStoped(this);
        enterTransitionOnStop(this);
    }

    // Runs the real onStop, then flushes a pending pre-draw while the crash optimizer is active.
    public static void enterTransitionOnStop(AccountInfoTesting activity) {
        activity.onStopSuper();
        android.content.Context context = EnterTransitionCrashOptimizer.getContext();
        if (context == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < 21) {
            // Below API 21 the method ends after the superclass stop, with no dispatch.
            return;
        }
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        } catch (Throwable unused) {
        }
    }
    private final Bundle bundle = new Bundle();
    final Account account = new Account("account_1", "type");
    /**
     * A callback for getAccountsByTypeAndFeatures; a Function0 supplies it each time it is asked
     * for.
     */
    final AccountManagerCallback<Account[]> callback = new AccountManagerCallback<Account[]>() {
        @Override
        public void run(AccountManagerFuture<Account[]> future) {
            // The result is not inspected.
        }
    };

    // Reflective call routed through the monitoring SDK, which may answer it without invoking the method.
    private static Object invokeReflect(Method method, Object receiver, Object[] args) {
        try {
            ApiInvokeMonitor.enter(110000);
            // The receiver and the argument array are packed as a two-element array for the
            // monitor; pair.first says whether it handled the call.
            Pair pair = ApiInvokeMonitor.intercept(method, new Object[]{receiver, args}, 110000, "java.lang.Object", true,
                    "com_bytedance_privtrust_sensitive_api_accountInfo_AccountInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            // When the monitor claims the call, its pair.second becomes the result, and the method
            // and afterInvoke are both skipped.
            if ((Boolean) pair.first) {
                return (Object) pair.second;
            }
            Object result = method.invoke(receiver, args);
            // Only the real invocation path reaches afterInvoke, with the actual result.
            ApiInvokeMonitor.afterInvoke(result, method, new Object[]{receiver, args},
                    "com_bytedance_privtrust_sensitive_api_accountInfo_AccountInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return result;
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged but undeclared, including the
            // InvocationTargetException that Method.invoke uses to wrap errors from the target
            // method.
            throw sneakyThrow(thrown);
        }
    }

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
        this.accountInfo = new AccountInfo(this);
        initTestModule(this, accountInfo, "Account 监控覆盖的API数: ");
    }

    @Override
    public final void runMethodByName(String methodName) {
        super.runMethodByName(methodName);
        Method method = getMethod(methodName);
        String declaringClass = method.getDeclaringClass().getName();
        SensitiveAPIModule module = getTestModuleByName(declaringClass);
        // Methods are matched by simple name only, so overloads that share a name take the same
        // branch. Any other name gets no toast and runs only through the superclass call.
        if (method.getName().equals("getAccountsByType")) {
            // Passes the account type "type" and the isReflect() flag; resultText formats whatever
            // comes back.
            showResultInToast("google.com, " + "getAccountsByType",
                    resultText(invokeReflect(method, module, new Object[]{"type", isReflect()})));
        } else if (method.getName().equals("getAccountsByTypeAndFeatures")) {
            // The arguments are the type "google.com", two feature names, a Function0 yielding the
            // shared callback, a null argument, and isReflect(). String.valueOf shows a null
            // result as "null".
            showResultInToast("google.com, " + "getAccountsByTypeAndFeatures",
                    String.valueOf(invokeReflect(method, module, new Object[]{"google.com",
                            new String[]{"FEATURE_1", "FEATURE_2"}, new kotlin.jvm.functions.Function0<AccountManagerCallback<Account[]>>() {
                        @Override
                        public AccountManagerCallback<Account[]> invoke() {
                            return callback;
                        }
                    }, null, isReflect()})));
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
