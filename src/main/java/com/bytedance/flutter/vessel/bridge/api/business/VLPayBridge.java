package com.bytedance.flutter.vessel.bridge.api.business;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Pay" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLPayBridge extends BridgeModule {
}
