package com.bytedance.flutter.dynamicart.state;

/**
 * Stand-in for the DynamicArt engine's state report: a plugin name and what happened to it.
 */
public class DynamicartState {
    public final String pluginName;
    public final String state;

    public DynamicartState(String pluginName, String state) {
        this.pluginName = pluginName;
        this.state = state;
    }

    @Override
    public String toString() {
        return pluginName + ":" + state;
    }
}
