/*
 * Sends appear, disappear and destroy events for one named page through the RouteAppPlugin found
 * in its PluginRegistry. Events are dropped when the name is empty, when the registry is null, or
 * when the registry has no RouteAppPlugin.
 */
package com.bytedance.flutter.vessel.route;

import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.PluginRegistry;

public class PageLifecycleManager {

    private String mUniquePageName;
    private PluginRegistry mPluginRegistry;

    public PageLifecycleManager(String uniquePageName, PluginRegistry pluginRegistry) {
        mUniquePageName = uniquePageName;
        mPluginRegistry = pluginRegistry;
    }

    private void postLifecycleEvent(LifecycleState state) {
        if (!TextUtils.isEmpty(mUniquePageName) && mPluginRegistry != null) {
            RouteAppPlugin routeAppPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(mPluginRegistry);
            if (routeAppPlugin != null) {
                routeAppPlugin.postLifecycle(mUniquePageName, state);
            }
        }
    }

    public void onAppear() {
        postLifecycleEvent(LifecycleState.appear);
    }

    public void onDestroy() {
        postLifecycleEvent(LifecycleState.destroy);
    }

    public void onDisappear() {
        postLifecycleEvent(LifecycleState.disappear);
    }
}
