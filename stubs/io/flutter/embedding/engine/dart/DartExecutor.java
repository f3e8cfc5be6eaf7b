package io.flutter.embedding.engine.dart;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's DartExecutor. No Dart VM runs: the executor is the native
 * end of an in-process message pipe, and getDartSide() is the other end, where a test plays the
 * Dart program. A message sent on one end reaches the handler set for its channel on the other
 * end, synchronously; a channel with no handler answers null (not implemented).
 */
public class DartExecutor implements BinaryMessenger {
    private final FlutterJNI flutterJNI;
    private final End nativeEnd = new End();
    private final End dartEnd = new End();
    private String entrypoint;

    public DartExecutor(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
        nativeEnd.peer = dartEnd;
        dartEnd.peer = nativeEnd;
    }

    public FlutterJNI getFlutterJNI() {
        return flutterJNI;
    }

    /** Records the entrypoint the engine would run ("main" unless a spawn names another). */
    public void executeDartEntrypoint(String entrypoint) {
        this.entrypoint = entrypoint;
    }

    public String getEntrypoint() {
        return entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** The Dart program's end of the pipe. */
    public BinaryMessenger getDartSide() {
        return dartEnd;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        nativeEnd.send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        nativeEnd.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        nativeEnd.setMessageHandler(channel, handler);
    }

    private static final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private End peer;

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, final BinaryReply callback) {
            BinaryMessageHandler handler;
            synchronized (peer.handlers) {
                handler = peer.handlers.get(channel);
            }
            BinaryReply reply = new BinaryReply() {
                @Override
                public void reply(ByteBuffer result) {
                    if (callback != null) {
                        callback.reply(result);
                    }
                }
            };
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message, reply);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            synchronized (handlers) {
                if (handler == null) {
                    handlers.remove(channel);
                } else {
                    handlers.put(channel, handler);
                }
            }
        }
    }
}
