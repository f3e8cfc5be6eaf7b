package com.bytedance.flutter.vessel.route;

/**
 * Page and app lifecycle states sent to Dart on the route channel.
 */
public enum LifecycleState {
    appear, disappear, destroy, background, foreground;

    /** The value Dart receives. */
    public String getState() {
        return name();
    }
}
