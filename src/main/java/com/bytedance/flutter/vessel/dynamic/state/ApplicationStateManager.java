package com.bytedance.flutter.vessel.dynamic.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the started activities of the app: 0 → 1 is "into front", 1 → 0 "into background".
 */
public final class ApplicationStateManager implements Application.ActivityLifecycleCallbacks {
    private static final ApplicationStateManager INSTANCE = new ApplicationStateManager();

    private final List<ApplicationStateListener> mListeners = new CopyOnWriteArrayList<>();
    private Application mApplication;
    private int mStarted;
    private boolean mFirstActivityStarted;

    public static ApplicationStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (mApplication == null) {
            mApplication = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addAppStateListener(ApplicationStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!mFirstActivityStarted) {
            mFirstActivityStarted = true;
            for (ApplicationStateListener listener : mListeners) {
                listener.startFirstActivity();
            }
        }
        if (mStarted++ == 0) {
            for (ApplicationStateListener listener : mListeners) {
                listener.intoFront();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0 && --mStarted == 0) {
            for (ApplicationStateListener listener : mListeners) {
                listener.intoBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
