package com.bytedance.flutter.vessel.bridge.api.device;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Screen" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLScreenBridge extends BridgeModule {
}
