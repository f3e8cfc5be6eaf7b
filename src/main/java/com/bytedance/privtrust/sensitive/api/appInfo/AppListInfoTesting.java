/*
 * Test screen for the AppList module: it builds the module's list of APIs through
 * SensitiveAPIView.initTestModule, and it reports each lifecycle callback to ActivityTracer before
 * the superclass handles it. runMethodByName first lets the superclass run the named method. For
 * getPackagesForUid it then looks up this app's own uid and calls the method by reflection through
 * invokeMethod, which reports the call to ApiInterceptor and may return a substituted result.
 * onStop calls the real super.onStop through superOnStop and then forces a pre-draw pass.
 */
package com.bytedance.privtrust.sensitive.api.appInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.helios.sdk.ApiInterceptor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.appInfo.AppList;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.lang.reflect.Method;

public final class AppListInfoTesting extends SensitiveAPIView {

    private AppList appList;

    /**
     * Stops the activity, then forces a pre-draw dispatch on the decor view.
     */
    public static void stopWithPreDrawDispatch(AppListInfoTesting activity) {
        activity.superOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                    // a failing dispatch must not break onStop
                }
            }
        }
    }

    /**
     * replace super.onStop();
     */
    public final void superOnStop() {
        super.onStop();
    }

    @Override
    public final void createCurrentAPIModuleList() {
        // The module is built with this activity as its argument and then registered under the
        // given label prefix.
        appList = new AppList(this);

        SensitiveAPIView view = this;
        initTestModule(view, appList, "AppList 监控覆盖的API数: ");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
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
        // The tracer is notified before the superclass stop and the pre-draw dispatch run.
        stopWithPreDrawDispatch(this);
    }

    @Override
    public final void runMethodByName(String methodName) {
        // The superclass handles every name first; the branch below runs as an extra step only for
        // getPackagesForUid.
        super.runMethodByName(methodName);
        Method method = getMethod(methodName);
        // The module is found by the name of the class that declares the method, not by the method
        // name.
        String moduleName = method.getDeclaringClass().getName();
        SensitiveAPIModule module = getTestModuleByName(moduleName);
        if (method.getName().equals("getPackagesForUid")) {

            PackageManager pm = this.getPackageManager();
            try {
                // Looking up this app's own package yields its uid; a NameNotFoundException is
                // only printed, and no toast appears then.
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                // The arguments are the uid followed by the boxed isReflect() flag, and the target
                // method's parameters must take them in that order, or invoke throws.
                Object result = invokeMethod(method, module,
                        new Object[]{ai.uid, Boolean.valueOf(isReflect())});
                showResultInToast(ai.uid + ", getPackagesForUid", resultText(result));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method.invoke routed through the privacy monitor, which may replace the result.
     */
    private static Object invokeMethod(Method method, Object thisObj, Object[] allArgs) {
        try {
            ApiInterceptor.onApiEnter(110000);
            // The receiver and the argument array are packed into one array for the monitor; if
            // the first element of the returned pair is true, its second element becomes the
            // result, and the real invoke and postReflectInvoke are skipped.
            Pair<Boolean, Object> isReplace = ApiInterceptor.preInvoke(method, new Object[]{thisObj, allArgs}, 110000, "java.lang.Object", true, "com_bytedance_privtrust_sensitive_api_appInfo_AppListInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            if(isReplace.first) return isReplace.second;

            Object ret =  method.invoke(thisObj,allArgs);
            ApiInterceptor.postReflectInvoke(ret, method, new Object[]{thisObj, allArgs}, "com_bytedance_privtrust_sensitive_api_appInfo_AppListInfoTesting_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return ret;
        } catch (Throwable thrown) {
            // Any failure, including an InvocationTargetException from the target, is rethrown
            // unchanged without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so this throw compiles without a throws clause;
        // the RuntimeException return type only lets callers write throw rethrow(...), and the
        // method never returns.
        throw (T) thrown;
    }
}
