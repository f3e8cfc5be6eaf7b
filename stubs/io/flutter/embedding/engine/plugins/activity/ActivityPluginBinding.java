package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

/**
 * Stand-in for the Flutter embedding's ActivityPluginBinding.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final Lifecycle lifecycle;

    public ActivityPluginBinding(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getLifecycle() {
        return lifecycle;
    }
}
