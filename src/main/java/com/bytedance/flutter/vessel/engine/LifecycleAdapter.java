package com.bytedance.flutter.vessel.engine;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Moves an activity's lifecycle when its framework callbacks were bypassed.
 */
public final class LifecycleAdapter {
    private LifecycleAdapter() {
    }

    public static void handleLifecycleEvent(Lifecycle lifecycle, Lifecycle.Event event) {
        if (lifecycle instanceof LifecycleRegistry) {
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
        }
    }
}
