package com.bytedance.flutter.vessel.bridge.api.monitor;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Track" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLTrackBridge extends BridgeModule {
}
