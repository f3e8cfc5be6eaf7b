/*
 * Selects which set of registered bundle-handling classes DefManager uses.
 */
package com.bytedance.flutter.vessel.dynamic;

public enum DynamicMode {
    DeferredComponent,
    DynamicArt,
}
