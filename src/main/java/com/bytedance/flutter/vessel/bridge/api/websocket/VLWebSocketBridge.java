package com.bytedance.flutter.vessel.bridge.api.websocket;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

/**
 * The "WebSocket" bridge module. This app's host gives it no sub-methods, so its calls answer
 * not-found.
 */
public class VLWebSocketBridge extends BridgeModule {
}
