package com.bytedance.flutter.vessel.utils;

/**
 * Names a route instance uniquely: the route plus the identity of its container.
 */
public final class RouteUtils {
    private RouteUtils() {
    }

    public static String getUniqueRouteName(String route, Object container) {
        return route + "_" + Integer.toHexString(System.identityHashCode(container));
    }
}
