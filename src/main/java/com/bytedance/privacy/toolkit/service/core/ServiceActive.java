package com.bytedance.privacy.toolkit.service.core;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;

import com.bytedance.crash.j;
import com.bytedance.privacy.toolkit.service.sys.ActivityManager;
import com.bytedance.privacy.toolkit.service.sys.ActivityTaskManger;
import com.bytedance.privacy.toolkit.service.sys.PackageManager;
import com.bytedance.privacy.toolkit.utils.JavaCalls;
import com.bytedance.privacy.toolkit.utils.LogPrint;
import com.bytedance.privacy.toolkit.utils.RomUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Replaces ServiceManager, PackageManager and ActivityManager binders with proxies.
 */

public class ServiceActive {
    /**
     * Returns true only once the ServiceManager proxy is installed. PM and AM hook failures are
     * logged inside their methods and do not change the result.
     */
    @SuppressWarnings("unchecked")
    public static boolean active() {
        try {
            Class forNameClazz = Class.forName("android.os.ServiceManager");
            Field field = forNameClazz.getDeclaredField("sServiceManager");
            field.setAccessible(true);
            Object obj = field.get(forNameClazz);
            // If the static field is still unset, an IServiceManager is built from
            // BinderInternal's context object.
            if (obj == null) {
                LogPrint.d("sServiceManager == null");
                Class<?> getContextClz = Class.forName("com.android.internal.os.BinderInternal");
                Method getContextMethod = JavaCalls.getDeclaredMethod(getContextClz, "getContextObject");
                Object binder = getContextMethod.invoke(null);
                Class<?> asInterfaceClz = Class.forName("android.os.ServiceManagerNative");
                Method asInterfaceMethod = JavaCalls.getDeclaredMethod(asInterfaceClz, "asInterface", IBinder.class);
                obj = asInterfaceMethod.invoke(null, binder);
            }

            if (null != obj) {
                final Object oObj = obj;
                Class<?> clz = Class.forName("android.os.IServiceManager");
                Object oProxy = Proxy.newProxyInstance(forNameClazz.getClassLoader(), new Class[] {clz},
                    new IServiceManagerProxy(oObj));
                field.set(forNameClazz, oProxy);
                // Cache clearing runs after the proxy is in place, so evicted services are fetched
                // again through it. If it throws, the proxy stays installed, PM and AM hooks are
                // skipped and false is returned.
                clearServiceCache();
                hookPM();
                hookAM();
                return true;
            }

        } catch (Throwable throwable) {
            j.a(throwable, "hook_service_exception");
            LogPrint.printStackTrace(throwable);
        }
        return false;
    }

    private static void clearServiceCache() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
        Field sCacheField = serviceManagerClass.getDeclaredField("sCache");
        sCacheField.setAccessible(true);
        Map<String, IBinder> sCache = (Map<String, IBinder>)sCacheField.get(null);
        //clear cache
        sCache.put("account", null);
        // Clipboard is evicted only on Samsung devices at API 29 or higher.
        if (RomUtil.isSamsung() && Build.VERSION.SDK_INT >= 29) {
            sCache.put(Context.CLIPBOARD_SERVICE, null);
        }
    }

    private static void hookAM() {
        try {
            Class<?> singletonClz = Class.forName("android.util.Singleton");
            Field mInstanceField = singletonClz.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            Method get = singletonClz.getDeclaredMethod("get");
            // From API 26, IActivityManager lives in ActivityManager's Singleton; older releases
            // keep it in ActivityManagerNative.gDefault.
            if (Build.VERSION.SDK_INT > 25) {
                //hook ActivityManager.getService
                Class<?> cAm = Class.forName("android.app.ActivityManager");
                Field fAmSingleton = cAm.getDeclaredField("IActivityManagerSingleton");
                fAmSingleton.setAccessible(true);
                Object oAmSingleton = fAmSingleton.get(null);
                // get() creates the instance if absent, so the real service is captured before
                // mInstance is replaced.
                Object oIActivityManager = get.invoke(oAmSingleton);

                Class<?> cIActivityManager = Class.forName("android.app.IActivityManager");
                mInstanceField.set(oAmSingleton, Proxy.newProxyInstance(cAm.getClassLoader(), new Class[] { cIActivityManager },
                    new ActivityManager(oIActivityManager)));

                // From API 29, ActivityTaskManager keeps its own singleton, which is wrapped the
                // same way.
                if (Build.VERSION.SDK_INT >= 29) {
                    //hook ActivityTaskManager Q
                    Class<?> cAtm = Class.forName("android.app.ActivityTaskManager");
                    Field fAtmSingleton = cAtm.getDeclaredField("IActivityTaskManagerSingleton");
                    fAtmSingleton.setAccessible(true);
                    Object oAtmSingleton = fAtmSingleton.get(null);
                    Object oIActivityTaskManager = get.invoke(oAtmSingleton);

                    Class<?> cIActivityTaskManager = Class.forName("android.app.IActivityTaskManager");
                    mInstanceField.set(oAtmSingleton, Proxy.newProxyInstance(cAtm.getClassLoader(), new Class[] { cIActivityTaskManager },
                        new ActivityTaskManger(oIActivityTaskManager)));

                }
            } else {
                //hook ActivityManagerNative
                Class<?> cActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Field fDefault = cActivityManagerNative.getDeclaredField("gDefault");
                fDefault.setAccessible(true);

                Object oDefault = fDefault.get(null);
                Object oIActivityManager = get.invoke(oDefault);

                Class<?> cIActivityManager = Class.forName("android.app.IActivityManager");
                mInstanceField.set(oDefault, Proxy.newProxyInstance(cActivityManagerNative.getClassLoader(), new Class[] { cIActivityManager },
                    new ActivityManager(oIActivityManager)));
            }
        } catch (Exception e) {
            j.a(e, "hook_ams_exception");
            LogPrint.printStackTrace(e);
        }
    }

    /**
     * Replaces ActivityThread's static IPackageManager. getPackageManager is called first so the
     * real instance exists and becomes the proxy's target.
     */
    private static void hookPM() {
        try {
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            Field atField = atClz.getDeclaredField("sCurrentActivityThread");
            atField.setAccessible(true);
            Object at = atField.get(null);
            Method method = at.getClass().getDeclaredMethod("getPackageManager");
            method.setAccessible(true);
            Object base = method.invoke(at);
            Class<?> ipmClass = Class.forName("android.content.pm.IPackageManager");
            // This proxy uses the current thread's context class loader, unlike the other hooks.
            Object proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {ipmClass}, new PackageManager(base));
            Field field = atClz.getDeclaredField("sPackageManager");
            field.setAccessible(true);
            field.set(at, proxy);
        } catch (Exception e) {
            j.a(e, "hook_pms_exception");
            LogPrint.printStackTrace(e);
        }
    }
}
