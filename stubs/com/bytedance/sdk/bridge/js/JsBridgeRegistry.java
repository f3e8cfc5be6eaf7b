package com.bytedance.sdk.bridge.js;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor JS bridge SDK (outside, not served). A registered web view gets a
 * "JSBridge" object; page script calls JSBridge.call(name, paramsJson), and the call runs on the
 * main thread as the public method `name(JsBridgeContext, JSONObject)` of a registered module.
 * Web views and modules are dropped when their lifecycle is destroyed.
 */
public final class JsBridgeRegistry {
    public static final String JS_OBJECT = "JSBridge";
    private static final List<Object> MODULES = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JsBridgeRegistry() {
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public static void registerWebView(final WebView webView, Lifecycle lifecycle) {
        webView.addJavascriptInterface(new Bridge(webView), JS_OBJECT);
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                webView.removeJavascriptInterface(JS_OBJECT);
            }
        });
    }

    public static void registerModule(final Object module, Lifecycle lifecycle) {
        if (!MODULES.contains(module)) {
            MODULES.add(module);
        }
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                MODULES.remove(module);
            }
        });
    }

    static boolean dispatch(WebView webView, String name, JSONObject params) {
        for (Object module : MODULES) {
            try {
                Method m = module.getClass().getMethod(name, JsBridgeContext.class, JSONObject.class);
                m.invoke(module, new JsBridgeContext(webView), params);
                return true;
            } catch (NoSuchMethodException ignored) {
                // not this module's method
            } catch (Exception e) {
                android.util.Log.e("JsBridgeRegistry", "call " + name + " failed", e);
                return false;
            }
        }
        return false;
    }

    /** The object the page sees as window.JSBridge. */
    public static final class Bridge {
        private final WebView webView;

        Bridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void call(final String name, final String paramsJson) {
            MAIN.post(() -> {
                JSONObject params;
                try {
                    params = paramsJson == null || paramsJson.isEmpty() ? new JSONObject() : new JSONObject(paramsJson);
                } catch (Exception e) {
                    params = new JSONObject();
                }
                dispatch(webView, name, params);
            });
        }
    }
}
