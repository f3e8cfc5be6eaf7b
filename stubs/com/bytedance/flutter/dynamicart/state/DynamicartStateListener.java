package com.bytedance.flutter.dynamicart.state;

/**
 * Stand-in for the DynamicArt engine's state listener.
 */
public interface DynamicartStateListener {
    void onStateChanged(DynamicartState state);
}
