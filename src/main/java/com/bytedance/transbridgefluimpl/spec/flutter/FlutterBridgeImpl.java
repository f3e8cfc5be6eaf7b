/*
 * Wires c_2 channels to the bridge registry. The delegate and delegateGlobal methods create a
 * channel through the base class, install a handler that feeds incoming calls to HybridCall, and
 * register a FlutterBridgeHost with BridgeHost. Methods and hooks are stored by name in the
 * Bridges singleton, so every channel shares them. The sendEvent and unbind methods look the host
 * up by view, so delegate must have run for that view first.
 */
package com.bytedance.transbridgefluimpl.spec.flutter;

import O5.c_2;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.transbridge.BaseFlutterBridge;
import com.bytedance.transbridge.core.AbsBridgetMethodCallHandler;
import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridge.core.IBridgeMethod;
import com.bytedance.transbridgefluimpl.Bridges;
import com.bytedance.transbridgefluimpl.hooks.IBridgeHook;
import com.bytedance.transbridgefluimpl.host.BridgeHost;
import com.google.gson.JsonElement;

public class FlutterBridgeImpl extends BaseFlutterBridge {

    public FlutterBridgeImpl(@NonNull O5.a_2 messenger) {
        super(messenger);
    }

    private c_2 bindChannel(View view) {
        // 创建Method Call 通道
        c_2 methodChannel = createMethodChannel(view);
        // 设置对应通道的方法调用句柄
        methodChannel.setMethodCallHandler(new AbsBridgetMethodCallHandler.DefaultMethodCallHandler(view, new HybridCall()));
        return methodChannel;
    }

    public void addHook(String methodName, IBridgeHook hook) {
        // 以具体的方法名为Key，保存Method方法调用的 Hook方法
        Bridges.getInstance().registerHooks(methodName, hook);
    }

    public void addMethod(String methodName, IBridgeMethod method) {
        // 以具体的方法名为Key，保存Method方法
        Bridges.getInstance().register(methodName, method);
    }

    public void delegate(Activity activity, View view) {
        // 创建方法调用的通道，并对通道设置 方法调用句柄
        c_2 impl = bindChannel(view);
        // 通过Bridgehost来管理
        BridgeHost.add(new FlutterBridgeHost(activity, view, impl));
    }

    public void delegateGlobal() {
        // The global binding has no view and no activity, so its host is created with both set to
        // null.
        c_2 impl = bindChannel(null);
        BridgeHost.add(new FlutterBridgeHost(null, null, impl));
    }

    public void removeHook(String methodName) {
        Bridges.getInstance().unregisterHooks(methodName);
    }

    public void removeMethod(String methodName) {
        Bridges.getInstance().unregister(methodName);
    }

    public void sendEvent(View view, String eventName, JsonElement data) {
        // Requires a host registered for this view; if the lookup gives null, the next line throws
        // NullPointerException.
        IBridgeHost iBridgeHost = BridgeHost.get(view);
        iBridgeHost.sendEvent(eventName, data);
    }

    public <T> void sendEvent(View view, String eventName, Object data, IBridgeHost.EventCodec<T> codec) {
        IBridgeHost host = BridgeHost.get(view);
        host.sendEvent(eventName, data, codec);
    }

    public void unbind(View view) {
        IBridgeHost iBridgeHost = BridgeHost.get(view);
        // Unlike sendEvent, a view with no registered host is tolerated here.
        if(iBridgeHost!=null) {
            iBridgeHost.dispose();
        }
        // Runs even when no host was found, so the module entry for the view is cleared in either
        // case.
        Bridges.getInstance().removeModule(view, IBridgeHost.class);
    }
}
