package com.bytedance.flutter.vessel.route;

/**
 * Routing of dynamic pages; the dynamic service keeps one with its intent interceptor.
 */
public class DynamicRouteHelper {
    public interface IntentInterceptor {
    }
}
