package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StringCodec;

/**
 * Stand-in for the Flutter embedding's LifecycleChannel: sends the app state as text on
 * "flutter/lifecycle".
 */
public class LifecycleChannel {
    private final DartExecutor dartExecutor;
    private String lastState;

    public LifecycleChannel(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    private void send(String state) {
        lastState = state;
        dartExecutor.send("flutter/lifecycle", StringCodec.INSTANCE.encodeMessage(state));
    }

    public void appIsResumed() {
        send("AppLifecycleState.resumed");
    }

    public void appIsPaused() {
        send("AppLifecycleState.paused");
    }

    public String getLastState() {
        return lastState;
    }
}
