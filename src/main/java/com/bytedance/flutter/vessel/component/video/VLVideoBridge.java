package com.bytedance.flutter.vessel.component.video;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The video component's bridge module. Video playback is not part of this app: newRegisterWith
 * registers no player views, and the module has no sub-methods.
 */
public class VLVideoBridge extends BridgeModule {
    public static void newRegisterWith(FlutterPlugin.FlutterPluginBinding binding) {
    }
}
