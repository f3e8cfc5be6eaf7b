package com.bytedance.flutter.vessel.engine;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;

/**
 * Attaches a shared engine's plugins to the container activity that currently shows it.
 */
public final class TrickLifecyclePlugin {
    private TrickLifecyclePlugin() {
    }

    public static void tryAttachActivity(ActivityControlSurface surface, Activity activity, Lifecycle lifecycle) {
        if (surface != null && activity != null) {
            surface.attachToActivity(activity, lifecycle);
        }
    }

    public static void tryDetachActivity(ActivityControlSurface surface, Activity activity) {
        if (surface != null) {
            surface.detachFromActivity();
        }
    }
}
