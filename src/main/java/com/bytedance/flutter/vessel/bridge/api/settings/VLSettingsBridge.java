package com.bytedance.flutter.vessel.bridge.api.settings;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Settings" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLSettingsBridge extends BridgeModule {
}
