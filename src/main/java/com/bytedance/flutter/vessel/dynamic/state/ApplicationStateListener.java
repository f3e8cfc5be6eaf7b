package com.bytedance.flutter.vessel.dynamic.state;

/**
 * Told when the app comes to the front, goes to the background, or starts its first activity.
 */
public interface ApplicationStateListener {
    void intoFront();

    void intoBackground();

    void startFirstActivity();
}
