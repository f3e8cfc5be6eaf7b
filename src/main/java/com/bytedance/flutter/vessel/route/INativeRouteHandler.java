package com.bytedance.flutter.vessel.route;

import android.app.Activity;

import java.util.Map;

/**
 * Opens a native page that Dart asked for ("openNativeRoute"); set by the host with
 * RouteAppPlugin.init.
 */
public interface INativeRouteHandler {
    void handleNativeRoute(Activity activity, String url, Map extras);
}
