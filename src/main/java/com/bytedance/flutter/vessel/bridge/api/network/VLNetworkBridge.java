package com.bytedance.flutter.vessel.bridge.api.network;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Network" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLNetworkBridge extends BridgeModule {
}
