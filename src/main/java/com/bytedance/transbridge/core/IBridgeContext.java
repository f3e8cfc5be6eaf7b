package com.bytedance.transbridge.core;

import android.view.View;

import com.google.gson.JsonElement;

/**
 * Where one bridge call came from, and how it is answered.
 */
public interface IBridgeContext {
    void callback(IBridgeResult result);

    View getView();

    void sendEvent(String eventName, JsonElement data);

    int getType();
}
