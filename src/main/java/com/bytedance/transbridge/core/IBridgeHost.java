package com.bytedance.transbridge.core;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonElement;

/**
 * A view (or none, for a global host) that can receive events from native code.
 */
public interface IBridgeHost {
    View getHostView();

    Activity getHostActivity();

    void dispose();

    void sendEvent(String eventName, JsonElement data);

    <T> void sendEvent(String eventName, Object data, EventCodec<T> codec);

    interface EventCodec<T> {
        T codec(Object event);
    }
}
