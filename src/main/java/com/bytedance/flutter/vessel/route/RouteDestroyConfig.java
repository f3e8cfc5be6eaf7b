package com.bytedance.flutter.vessel.route;

/**
 * A route's engine-release policy, from RouteAppPlugin's destroy config provider: with
 * destroyEngine set, the engine of a destroyed page is released instead of kept for reuse.
 */
public class RouteDestroyConfig {
    public boolean destroyEngine;

    public RouteDestroyConfig(boolean destroyEngine) {
        this.destroyEngine = destroyEngine;
    }
}
