package com.bytedance.flutter.vessel.component.image;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "Image" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLImageBridge extends BridgeModule {
}
