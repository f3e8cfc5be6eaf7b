/*
 * A BridgeHost that owns the c_2 channel bound for one view or for the global binding. It turns
 * events into invokeMethod calls on that channel, with the event name used as the method name. The
 * dispose method runs the base cleanup and then detaches the channel's handler, so the channel no
 * longer delivers calls to the bridge.
 */
package com.bytedance.transbridgefluimpl.spec.flutter;

import O5.c_2;

import android.app.Activity;
import android.view.View;

import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridgefluimpl.host.BridgeHost;
import com.google.gson.JsonElement;

public class FlutterBridgeHost extends BridgeHost {

    private c_2 mChannel;

    public FlutterBridgeHost(Activity activity, View view, c_2 channel) {
        super(activity, view);
        mChannel = channel;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (mChannel != null) {
            // 清理channel
            mChannel.setMethodCallHandler(null);
        }
    }

    @Override
    public <T> void sendEvent(String eventName, Object data, IBridgeHost.EventCodec<T> codec) {
        // The codec argument is not used here; data is handed to invokeMethod as given, and
        // nothing is sent when no channel was supplied.
        if (mChannel != null) {
            // CHECKSTYLE:OFF
            mChannel.invokeMethod(eventName, data);
            // CHECKSTYLE:ON
        }
    }

    @Override
    public void sendEvent(String eventName, JsonElement data) {
        // Routes JSON events through the generic overload, so they also end up in invokeMethod.
        sendEvent(eventName, data, codec);
    }
}
