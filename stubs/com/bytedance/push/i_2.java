package com.bytedance.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.bytedance.news.common.service.manager.ServiceManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import si.a_2;
import zi.c_2;

/**
 * Stand-in for the push framework's facade (outside code, mangled name kept): r() its logger,
 * s() its error monitor, t() its message dispatcher, v() the channel lifecycle that receives
 * tokens and failures from the channel adapters. Nothing is sent to a push server.
 */
public final class i_2 {
    private static final Logger LOGGER = new Logger();
    private static final Monitor MONITOR = new Monitor();
    private static final Dispatcher DISPATCHER = new Dispatcher();
    private static final Lifecycle LIFECYCLE = new Lifecycle();

    static {
        // The framework's own setting that the message service asks for through the service lookup.
        ServiceManager.registerService(Di.a_2.b_2.class, (Di.a_2.b_2) () -> false);
    }

    private i_2() {
    }

    public static Logger r() {
        return LOGGER;
    }

    public static Monitor s() {
        return MONITOR;
    }

    public static Dispatcher t() {
        return DISPATCHER;
    }

    public static Lifecycle v() {
        return LIFECYCLE;
    }

    /** Log output; debug when the app is debuggable. */
    public static final class Logger {
        public boolean b() {
            Context context = a_2.a();
            return context != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    /** One error report of a channel. */
    public static final class Error {
        public final int pushType;
        public final int code;
        public final String errorCode;
        public final String message;

        Error(int pushType, int code, String errorCode, String message) {
            this.pushType = pushType;
            this.code = code;
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    /** Keeps the channels' error reports. */
    public static final class Monitor {
        private final List<Error> errors = new CopyOnWriteArrayList<>();

        public void y(int pushType, int code, String errorCode, String message) {
            LOGGER.e("PushMonitor", "channel " + pushType + " error " + code + " " + errorCode + " " + message);
            errors.add(new Error(pushType, code, errorCode, message));
        }

        public List<Error> getErrors() {
            return new ArrayList<>(errors);
        }
    }

    /** Receives a message that a channel delivered. */
    public interface MessageListener {
        void onMessage(JSONObject payload, int pushType, String raw);
    }

    /** Parses a channel's message payload and hands it to the listeners. */
    public static final class Dispatcher {
        private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(MessageListener listener) {
            listeners.add(listener);
        }

        public void a(String payload, int pushType, String raw) {
            JSONObject json;
            try {
                json = new JSONObject(payload);
            } catch (Exception e) {
                LOGGER.e("PushDispatcher", "bad payload from channel " + pushType + ": " + payload);
                return;
            }
            for (MessageListener listener : listeners) {
                listener.onMessage(json, pushType, raw);
            }
        }
    }

    /** The channel lifecycle: config, token hand-over and registration failures. */
    public static final class Lifecycle {
        private final List<String> failures = new CopyOnWriteArrayList<>();

        public c_2 e() {
            return new c_2(a_2.a());
        }

        /** Error reports are made only with a context to report from. */
        public boolean g(Context context) {
            return context != null;
        }

        /** A channel's token is ready: the framework keeps it per channel. */
        public void k(Context context, int pushType, String token) {
            prefs(context).edit().putString("token_" + pushType, token).apply();
        }

        public String getToken(Context context, int pushType) {
            return prefs(context).getString("token_" + pushType, null);
        }

        public void h(int pushType, String code, String message) {
            failures.add(pushType + ":" + code + ":" + message);
        }

        public List<String> getFailures() {
            return new ArrayList<>(failures);
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("push_channels", Context.MODE_PRIVATE);
        }
    }
}
