package com.bytedance.transbridge;

import android.view.View;

import O5.a_2;
import O5.c_2;

/**
 * Base of a Flutter bridge: asks its messenger for the channel of a view.
 */
public abstract class BaseFlutterBridge {
    public static final String CHANNEL_NAME = "flutter/bd_vessel";

    protected final a_2 messenger;

    public BaseFlutterBridge(a_2 messenger) {
        this.messenger = messenger;
    }

    protected c_2 createMethodChannel(View view) {
        return messenger.createMethodChannel(CHANNEL_NAME, view);
    }
}
