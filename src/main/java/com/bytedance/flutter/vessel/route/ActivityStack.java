/*
 * Tracks whether the app has gone to the background or come back, and tells registered listeners
 * about each change. registerActivityLifecycleCallback installs one set of Application callbacks.
 * A stopped activity triggers a check through isRunningForeground, which reads the running-process
 * list either through hookedGetRunningAppProcesses or from ProcessProvider, depending on
 * PrivacyGate. mBackground holds the current state and is flipped to true on a stop, or back to
 * false on a resume. Only an actual flip dispatches, and the flip and dispatch happen under the
 * ActivityStack.class lock. One lazily created instance is shared through getInstance.
 */
package com.bytedance.flutter.vessel.route;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.flutter.vessel.utils.ProcessUtil;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.util.ArrayList;
import java.util.List;

import ri.PrivacyGate;
import ri.ProcessProvider;

public class ActivityStack {
    static final String TAG = "ActivityStack";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile ActivityStack mInstance;

    /**
     * Set before the Application is resolved, so a context that yields no Application still blocks
     * later registration attempts.
     */
    private boolean mInit = false;

    /**
     * Starts false, so the first resume after registration dispatches nothing; only a stop that
     * finds no foreground process starts the cycle.
     */
    private boolean mBackground = false;

    /**
     * Listeners are kept in insertion order, and the same listener can be added twice; addListener
     * only filters out null.
     */
    private List<AppLifecycleListener> mListenerList = new ArrayList<>();

    /**
     * When PrivacyGate.enabled() is true the result comes from hookedGetRunningAppProcesses and may
     * be null. Otherwise it is a new list holding at most the one entry from
     * ProcessProvider.getInstance().current(), and it is empty when that entry is null.
     */
    public static List INVOKEVIRTUAL_com_bytedance_flutter_vessel_route_ActivityStack_com_ss_android_lancet_PrivacyAop_getRunningAppProcesses(ActivityManager activityManager) {
        if (PrivacyGate.enabled()) {
            return hookedGetRunningAppProcesses(activityManager);
        } else {
            ActivityManager.RunningAppProcessInfo info = ProcessProvider.getInstance().current();
            List list = new ArrayList();
            if (info != null) {
                list.add(info);
            }

            return list;
        }
    }

    public interface AppLifecycleListener {

        void onLifecycleChanged(boolean background);
    }

    private ActivityStack() {

    }

    /**
     * Runs on the main thread from the lifecycle callbacks while ActivityStack.class is held, so
     * each listener is called inside that lock.
     */
    private void dispatchLifecycleChangedEvent(boolean background) {
        for (AppLifecycleListener listener : mListenerList) {
            if (listener != null) {
                listener.onLifecycleChanged(background);
            }
        }
    }

    /**
     * Resolves the Application recursively. The Application check must come before ContextWrapper,
     * because Application is itself a ContextWrapper and would otherwise recurse on its own
     * application context. Any other wrapper, such as a Service, goes through
     * getApplicationContext and lands in the Application branch on the next call. Null and plain
     * non-wrapper contexts return null.
     */
    private Application getApplication(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getApplication();
        } else if (context instanceof Application) {
            return (Application) context;
        } else if (context instanceof ContextWrapper) {
            Context wrappedContext = context.getApplicationContext();
            return getApplication(wrappedContext);
        }
        return null;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static ActivityStack getInstance() {
        if (mInstance == null) {
            synchronized (ActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStack();
                }
            }
        }
        return mInstance;
    }

    public void addListener(AppLifecycleListener listener) {
        if (listener != null) {
            mListenerList.add(listener);
        }
    }

    /**
     * Looks for an entry whose process name matches this process and whose importance is
     * IMPORTANCE_FOREGROUND. Such an entry is ignored when its reason is REASON_SERVICE_IN_USE, so
     * a process kept in front only by a service in use counts as background. A null list or no
     * match gives false.
     */
    public boolean isRunningForeground(Activity context) {
        String processName = ProcessUtil.getProcessName(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = INVOKEVIRTUAL_com_bytedance_flutter_vessel_route_ActivityStack_com_ss_android_lancet_PrivacyAop_getRunningAppProcesses(am);
        if (processInfoList == null) {
            Log.w(TAG, "getRunningAppProcesses return null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(processName)) {
                if (process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public void registerActivityLifecycleCallback(Context context) {
        // A null context returns before mInit is set, so a later call with a real context can
        // still register.
        if (context == null || mInit) {
            return;
        }
        mInit = true;
        Application application = getApplication(context);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Locked so that a resume and a stop cannot interleave their test and flip of
                    // mBackground.
                    synchronized (ActivityStack.class) {
                        if (mBackground) {
                            mBackground = false;
                            dispatchLifecycleChangedEvent(false);
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    synchronized (ActivityStack.class) {
                        // The !mBackground test comes first, so the process list is queried only
                        // while the app is considered foreground. When several activities stop in
                        // a row after the switch, the later ones skip the query.
                        if (!mBackground && !isRunningForeground(activity)) {
                            mBackground = true;
                            dispatchLifecycleChangedEvent(true);
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    public void removeListener(AppLifecycleListener listener) {
        if (listener != null) {
            mListenerList.remove(listener);
        }
    }

    /**
     * preInvoke decides whether the call is intercepted. If it is, its return value is used as-is
     * and may be null, which isRunningForeground treats as not foreground. Otherwise the real
     * ActivityManager call runs.
     */
    private static List hookedGetRunningAppProcesses(ActivityManager activityManager) {
        HeliosApiHook hook = new HeliosApiHook();
        Result hookResult = hook.preInvoke(101303, "android/app/ActivityManager", "getRunningAppProcesses",
                activityManager, new Object[]{}, "java.util.List",
                new ExtraInfo(false, "()Ljava/util/List;"));
        if (hookResult.isIntercept()) {
            return (List) hookResult.getReturnValue();
        }
        return activityManager.getRunningAppProcesses();
    }
}
