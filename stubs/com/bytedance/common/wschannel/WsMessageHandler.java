package com.bytedance.common.wschannel;

import android.util.Log;

/** Stand-in for the WebSocket channel SDK's default message handler: logs each message it gets. */
public class WsMessageHandler {
    public void onMessage(String message) {
        Log.i("WsChannel", "message " + message);
    }
}
