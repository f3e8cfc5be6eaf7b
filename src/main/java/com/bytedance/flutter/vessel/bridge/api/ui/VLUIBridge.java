package com.bytedance.flutter.vessel.bridge.api.ui;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "UI" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLUIBridge extends BridgeModule {
}
