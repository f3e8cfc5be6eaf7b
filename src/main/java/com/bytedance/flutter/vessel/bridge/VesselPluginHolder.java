package com.bytedance.flutter.vessel.bridge;

import com.bytedance.flutter.vessel.route.RouteAppPlugin;
import com.bytedance.transbridgefluimpl.spec.flutter.FlutterBridgeImpl;

/**
 * The plugins VesselPlugin built for one engine: its route plugin and its bridge.
 */
public class VesselPluginHolder {
    public RouteAppPlugin routeAppPlugin;
    public FlutterBridgeImpl flutterBridge;

    public RouteAppPlugin getRouteAppPlugin() {
        return routeAppPlugin;
    }

    public FlutterBridgeImpl getFlutterBridge() {
        return flutterBridge;
    }
}
