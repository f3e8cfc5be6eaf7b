package com.bytedance.flutter.dynamicart;

import com.bytedance.flutter.dynamicart.state.DynamicartState;
import com.bytedance.flutter.dynamicart.state.DynamicartStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the DynamicArt engine (an interpreter for Dart plugins; not rebuilt). It keeps the
 * state listeners and reports a released plugin to them.
 */
public final class Dynamicart {
    private static final List<DynamicartStateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private Dynamicart() {
    }

    public static void addStateListener(DynamicartStateListener listener) {
        LISTENERS.add(listener);
    }

    public static void markPluginIsReleased(String pluginName) {
        for (DynamicartStateListener listener : LISTENERS) {
            listener.onStateChanged(new DynamicartState(pluginName, "released"));
        }
    }
}
