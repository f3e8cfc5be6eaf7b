package com.bytedance.helios.sdk.utils;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Traces the lifecycle of every screen: the screens call it from their lifecycle methods under
 * several method-name families. It keeps the resumed (top) activity, the count of started
 * activities (foreground or background) and lets listeners follow the changes.
 */
public class ActivityTracer {
    public interface Listener {
        void onLifecycle(Activity activity, String event);
    }

    private static final List<Listener> listeners = new ArrayList<>();
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static int startedCount;

    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static synchronized Activity getTopActivity() {
        return topActivity.get();
    }

    public static synchronized boolean isAppForeground() {
        return startedCount > 0;
    }

    private static void dispatch(Activity activity, String event) {
        List<Listener> copy;
        synchronized (ActivityTracer.class) {
            switch (event) {
                case "onStart":
                    startedCount++;
                    break;
                case "onResume":
                    topActivity = new WeakReference<>(activity);
                    break;
                case "onStop":
                    startedCount = Math.max(0, startedCount - 1);
                    break;
                case "onDestroy":
                    if (topActivity.get() == activity) {
                        topActivity = new WeakReference<>(null);
                    }
                    break;
                default:
                    break;
            }
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onLifecycle(activity, event);
        }
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) { dispatch(activity, "onCreate"); }
    public static void onStart(Activity activity) { dispatch(activity, "onStart"); }
    public static void onResume(Activity activity) { dispatch(activity, "onResume"); }
    public static void onPause(Activity activity) { dispatch(activity, "onPause"); }
    public static void onStop(Activity activity) { dispatch(activity, "onStop"); }
    public static void onDestroy(Activity activity) { dispatch(activity, "onDestroy"); }

    public static void onActivityCreate(Activity activity, Bundle b) { onCreate(activity, b); }
    public static void onActivityStart(Activity activity) { onStart(activity); }
    public static void onActivityResume(Activity activity) { onResume(activity); }
    public static void onActivityPause(Activity activity) { onPause(activity); }
    public static void onActivityStop(Activity activity) { onStop(activity); }
    public static void onActivityStoped(Activity activity) { onStop(activity); }
    public static void onActivityDestroy(Activity activity) { onDestroy(activity); }
    public static void onActivityDestory(Activity activity) { onDestroy(activity); }

    public static void onActivityCreated(Activity activity, Bundle b) { onCreate(activity, b); }
    public static void onActivityStarted(Activity activity) { onStart(activity); }
    public static void onActivityResumed(Activity activity) { onResume(activity); }
    public static void onActivityPaused(Activity activity) { onPause(activity); }
    public static void onActivityStopped(Activity activity) { onStop(activity); }
    public static void onActivityDestroyed(Activity activity) { onDestroy(activity); }

    public static void traceCreate(Activity activity, Bundle b) { onCreate(activity, b); }
    public static void traceStart(Activity activity) { onStart(activity); }
    public static void traceResume(Activity activity) { onResume(activity); }
    public static void tracePause(Activity activity) { onPause(activity); }
    public static void traceStop(Activity activity) { onStop(activity); }
    public static void traceDestroy(Activity activity) { onDestroy(activity); }
}
