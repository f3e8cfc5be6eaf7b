package com.bytedance.flutter.vessel.bridge.extension.error;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "ErrorTrace" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLErrorTraceBridge extends BridgeModule {
}
