package com.bytedance.flutter.vessel.bridge.event;

import android.view.View;

import com.bytedance.flutter.vessel.bridge.VesselBridgeManager;
import com.google.gson.JsonElement;

/**
 * Events from native code to Dart; a null view sends a global event.
 */
public final class VesselEventCenter {
    private VesselEventCenter() {
    }

    public static void postEventToFlutter(View view, String event, JsonElement data) {
        VesselBridgeManager.postEventToFlutter(view, event, data);
    }
}
