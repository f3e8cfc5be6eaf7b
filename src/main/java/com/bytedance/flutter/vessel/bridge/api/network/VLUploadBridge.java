package com.bytedance.flutter.vessel.bridge.api.network;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "UploadTaskController.cancel" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLUploadBridge extends BridgeModule {
}
