package com.bytedance.flutter.vessel.bridge.api.device;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Device" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLDeviceBridge extends BridgeModule {
}
