package com.bytedance.flutter.vessel.bridge.api.package_manager;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "PackageManager" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLPackageManagerBridge extends BridgeModule {
}
