/*
 * Registers bridge hosts with the shared Bridges instance, either under a host view or globally,
 * and finds them again by view to deliver JSON events. Static helpers resolve a host through
 * get(view), which reports a missing host to the exception handler and then returns null.
 * broadcast pushes one event to every registered IBridgeHost. Instances hold only weak references
 * to their activity and view, so the getters can return null once either is collected or after
 * dispose.
 */
package com.bytedance.transbridgefluimpl.host;

import android.app.Activity;
import android.view.View;

import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridgefluimpl.Bridges;
import com.bytedance.transbridgefluimpl.exception.IExceptionHandler;
import com.google.gson.JsonElement;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BridgeHost implements IBridgeHost {
    /**
     * Passes JSON elements through unchanged. Any other origin throws, and a null origin fails
     * with a NullPointerException while the message is being built.
     */
    public static class JsonElementCodec implements EventCodec<JsonElement> {
        @Override
        public JsonElement codec(Object origin) {
            if (origin instanceof JsonElement) {
                return (JsonElement) origin;
            } else {
                throw new RuntimeException("origin object is not json element " + origin.toString());
            }
        }
    }

    protected static JsonElementCodec codec = new JsonElementCodec();

    public static void add(IBridgeHost host) {
        if (host != null) {
            // The module is keyed by the host's own view, which is the same view that get(view)
            // later uses to look it up.
            Bridges.getInstance().addModule(host.getHostView(), IBridgeHost.class, host, false);
        }
    }

    public static void addGlobal(IBridgeHost host) {
        if (host == null) {
            return;
        }
        Bridges.getInstance().addGlobalModule(IBridgeHost.class, host, false);
    }

    public static void broadcast(String event, JsonElement data) {
        List<IBridgeHost> hosts = Bridges.getInstance().getModules(IBridgeHost.class, IBridgeHost.class);
        // When no host is registered, the event is dropped without any report.
        if (hosts == null || hosts.size() < 1) {
            return;
        }
        for (IBridgeHost host : hosts) {
            if (host != null) {
                host.sendEvent(event, data, BridgeHost.codec);
            }
        }
    }

    public static IBridgeHost get(View view) {
        IBridgeHost host = Bridges.getInstance().getModule((View) view, IBridgeHost.class, IBridgeHost.class);
        // A missing host is reported to the handler rather than thrown, so callers still receive
        // null and must check for it.
        if (host == null) {
            IExceptionHandler exceptionHandler = Bridges.getInstance().getExceptionHandler();
            if (exceptionHandler != null) {
                exceptionHandler.handleException(new IllegalAccessException("host view has not been delegated"));
            }
        }
        return host;
    }

    public static void sendEvent(View view, String event, JsonElement data) {
        IBridgeHost host = get(view);
        if (host != null) {
            host.sendEvent(event, data, codec);
        }
    }

    private WeakReference<Activity> mActivity;
    private WeakReference<View> mView;

    public BridgeHost(Activity activity, View view) {
        mActivity = new WeakReference<>(activity);
        mView = new WeakReference<>(view);
    }

    @Override
    public void dispose() {
        // After this, getHostActivity and getHostView return null even if the activity and view
        // are still alive.
        this.mActivity.clear();
        this.mView.clear();
    }

    @Override
    public Activity getHostActivity() {
        return mActivity.get();
    }

    public static Activity getHostActivity(View view) {
        IBridgeHost host = get(view);
        if (host != null) {
            return host.getHostActivity();
        } else {
            return null;
        }
    }

    @Override
    public View getHostView() {
        return mView.get();
    }

}
