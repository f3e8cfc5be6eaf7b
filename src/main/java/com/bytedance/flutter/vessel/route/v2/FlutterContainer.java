package com.bytedance.flutter.vessel.route.v2;

/**
 * A screen that shows a Flutter engine and can give it up to the next container.
 */
public interface FlutterContainer {
    void detachFromEngineIfNeeded();

    /** The unique name of the route instance the container shows. */
    String getUniquePageName();
}
