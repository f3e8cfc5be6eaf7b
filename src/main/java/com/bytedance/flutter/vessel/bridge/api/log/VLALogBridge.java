package com.bytedance.flutter.vessel.bridge.api.log;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Alog" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLALogBridge extends BridgeModule {
}
