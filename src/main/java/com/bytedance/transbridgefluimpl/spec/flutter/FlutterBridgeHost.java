package com.bytedance.transbridgefluimpl.spec.flutter;

import io.flutter.plugin.common.MethodChannel;

import android.app.Activity;
import android.view.View;

import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridgefluimpl.host.BridgeHost;
import com.google.gson.h_2;

public class FlutterBridgeHost extends BridgeHost {

    private MethodChannel mChannel;

    public FlutterBridgeHost(Activity activity, View view, MethodChannel channel) {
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
        // Without a channel the event is dropped and nothing is reported.
        if (mChannel != null) {
            // CHECKSTYLE:OFF
            mChannel.invokeMethod(eventName, data);
            // CHECKSTYLE:ON
        }
    }

    @Override
    public void sendEvent(String eventName, h_2 data) {
        // Uses the codec held by the base host.
        sendEvent(eventName, data, codec);
    }
}
