package com.bytedance.common.wschannel;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for the vendor WebSocket channel SDK (not served): connect() opens an okhttp3 WebSocket
 * to the channel URL (a hook or test may point it elsewhere) and hands every text message to the
 * handler given at init.
 */
public final class WsChannelManager {
    public static final String DEFAULT_URL = "wss://frontier.example/ws/v2";
    private static volatile String url = DEFAULT_URL;
    private static volatile boolean enabled;
    private static volatile WsMessageHandler handler;
    private static volatile WebSocket socket;
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();

    private WsChannelManager() {
    }

    public static void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public static void setUrl(String channelUrl) {
        url = channelUrl;
    }

    public static void init(Context context, WsMessageHandler messageHandler, boolean isMainProcess) {
        handler = messageHandler;
    }

    public static boolean isInited() {
        return handler != null;
    }

    public static synchronized void connect() {
        if (!enabled || handler == null || socket != null) {
            return;
        }
        socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                WsMessageHandler h = handler;
                if (h != null) {
                    h.onMessage(text);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (WsChannelManager.class) {
                    socket = null;
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (WsChannelManager.class) {
                    socket = null;
                }
            }
        });
    }

    public static synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
    }
}
