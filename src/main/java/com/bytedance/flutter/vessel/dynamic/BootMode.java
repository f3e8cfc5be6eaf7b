/*
 * Startup choice carried by DynamicOption; Normal is its default.
 */
package com.bytedance.flutter.vessel.dynamic;

public enum BootMode {
    Normal,

    JustCheckLocalBundle,
}
