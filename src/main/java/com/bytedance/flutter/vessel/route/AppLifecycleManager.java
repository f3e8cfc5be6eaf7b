/*
 * Turns ActivityStack's app background and foreground changes into lifecycle events for each
 * Flutter PluginRegistry. addAppLifecycleListener makes sure the Application callbacks are
 * registered and attaches one listener per registry, which posts LifecycleState.background or
 * foreground through that registry's RouteAppPlugin. removeAppLifecycleListener detaches it again.
 */
package com.bytedance.flutter.vessel.route;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class AppLifecycleManager {

    /**
     * Maps each registry to its listener, so adding the same registry twice attaches only one
     * listener and removal can detach exactly that one.
     */
    private static Map<PluginRegistry, ActivityStack.AppLifecycleListener> mPluginRegistryMap = new HashMap<>();


    public static void addAppLifecycleListener(Context context, final PluginRegistry pluginRegistry) {
        // Safe to call each time: registerActivityLifecycleCallback returns early once it has run
        // with a non-null context.
        ActivityStack.getInstance().registerActivityLifecycleCallback(context);
        if (!mPluginRegistryMap.containsKey(pluginRegistry)) {
            ActivityStack.AppLifecycleListener listener = new ActivityStack.AppLifecycleListener() {
                @Override
                public void onLifecycleChanged(boolean background) {
                    if (background) {
                        onBackground(pluginRegistry);
                    } else {
                        onForeground(pluginRegistry);
                    }
                }
            };
            mPluginRegistryMap.put(pluginRegistry, listener);
            ActivityStack.getInstance().addListener(listener);
        }

    }

    private static void onBackground(PluginRegistry pluginRegistry) {
        postLifecycleEvent(pluginRegistry, LifecycleState.background);
    }

    private static void onForeground(PluginRegistry pluginRegistry) {
        postLifecycleEvent(pluginRegistry, LifecycleState.foreground);
    }

    private static void postLifecycleEvent(PluginRegistry pluginRegistry, LifecycleState state) {
        if (pluginRegistry != null) {
            RouteAppPlugin routeAppPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(pluginRegistry);
            if (routeAppPlugin != null) {
                // Sends an empty page name, whereas PageLifecycleManager sends its own page name.
                routeAppPlugin.postLifecycle("", state);
            }
        }
    }

    /**
     * For a registry that was never added, remove returns null and removeListener ignores null.
     */
    public static void removeAppLifecycleListener(PluginRegistry pluginRegistry) {
        ActivityStack.AppLifecycleListener listener = mPluginRegistryMap.remove(pluginRegistry);
        ActivityStack.getInstance().removeListener(listener);
    }

}
