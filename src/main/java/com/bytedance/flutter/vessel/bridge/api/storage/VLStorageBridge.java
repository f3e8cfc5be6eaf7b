package com.bytedance.flutter.vessel.bridge.api.storage;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Storage" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLStorageBridge extends BridgeModule {
}
