package com.bytedance.privacy.toolkit.scene;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Switches SceneContext between background scene 2 and the stored scene as the observed owner
 * starts and stops.
 */
public class AppLifecycleObserver implements LifecycleObserver {

    private SceneContext mSceneContext;
    private Context mContext;

    public AppLifecycleObserver(Context context) {
        mContext = context;
        mSceneContext = SceneContext.getInstance(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {

    }

    /**
     * Returning to the foreground restores the persisted scene, not a fixed value.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(@NonNull LifecycleOwner owner) {
        if (mSceneContext != null) {
            mSceneContext.setBackgroundMode(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    /**
     * Background mode starts at ON_STOP; ON_PAUSE alone leaves the scene unchanged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(@NonNull LifecycleOwner owner) {
        if (mSceneContext != null) {
            mSceneContext.setBackgroundMode(true);
        }
    }
}
