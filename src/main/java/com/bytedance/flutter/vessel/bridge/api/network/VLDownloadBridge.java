package com.bytedance.flutter.vessel.bridge.api.network;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "DownloadTaskController.cancel" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLDownloadBridge extends BridgeModule {
}
