/*
 * Wraps a WebView's view delegate in a dynamic java.lang.reflect.Proxy so that window lifecycle
 * calls can be logged and reported before they reach the real delegate. The constructor stores the
 * real delegate and its WebView, and getViewDelegate builds a proxy whose handler reads both back
 * through the static accessors. Attach, visibility and detach calls get extra handling. Every
 * other interface method is forwarded by reflection through the Helios hook, which can return its
 * own value in place of invoking the delegate.
 */
package com.bytedance.lynx.webview.proxy;

import webviewmonitor.WebViewEventLogger;
import webviewmonitor.WebViewStateManager;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ViewDelegateProxy {
    public WebView webView;
    public WebViewProvider.ViewDelegate viewDelegate;

    public ViewDelegateProxy(WebViewProvider.ViewDelegate viewDelegate, WebView webView) {
        this.viewDelegate = viewDelegate;
        this.webView = webView;
    }

    public WebViewProvider.ViewDelegate getViewDelegate() {
        final InvocationHandler handler = new InvocationHandler() {
            // Routes the reflective call through the Helios API hook, which may intercept it
            private Object invokeWithHook(Method method, Object receiver, Object[] args) throws Exception {
                Result result = new HeliosApiHook()
                        .preInvoke(110000, "java/lang/reflect/Method", "invoke", method, new Object[]{receiver, args},
                        "java.lang.Object",
                        new ExtraInfo(true, "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"));
                if (result.isIntercept()) {
                    return result.getReturnValue();
                }
                // Without interception the real delegate runs, and any exception it throws arrives
                // wrapped in InvocationTargetException from Method.invoke.
                return method.invoke(receiver, args);
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                final String method_name = method.getName();
                // Attach is logged with the wrapped WebView first, then forwarded through the hook
                // like any other method.
                if("onAttachedToWindow".equals(method_name)){
                    WebViewEventLogger.log(method_name, getWebView(ViewDelegateProxy.this));
                    return invokeWithHook(method, getDelegateOf(ViewDelegateProxy.this), args);
                } else if("onWindowVisibilityChanged".equals(method_name)){
                    // args[0] is the boxed visibility int; any value other than VISIBLE, such as
                    // INVISIBLE or GONE, marks the state manager hidden before the delegate sees
                    // the change.
                    if((int)args[0] != View.VISIBLE){
                        WebViewStateManager.getInstance().onHidden();
                    }
                    // This is called directly on the delegate, not through the hook; the interface
                    // method is void, so the proxy returns null.
                    getDelegateOf(ViewDelegateProxy.this).onWindowVisibilityChanged((int)args[0]);
                    return null;
                } else if("onDetachedFromWindow".equals(method_name)){
                    // Detach reports hidden and logs first, then lets the delegate detach.
                    WebViewStateManager.getInstance().onHidden();
                    WebViewEventLogger.log(method_name, getWebView(ViewDelegateProxy.this));
                    getDelegateOf(ViewDelegateProxy.this).onDetachedFromWindow();
                    return null;
                } else {
                    return invokeWithHook(method, getDelegateOf(ViewDelegateProxy.this), args);
                }
            }
        };
        // Each call creates a new proxy instance that implements only ViewDelegate.
        return (WebViewProvider.ViewDelegate) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{WebViewProvider.ViewDelegate.class}, handler);
    }

    public static WebView getWebView(ViewDelegateProxy w){
        return w.webView;
    }

    public static WebViewProvider.ViewDelegate getDelegateOf(ViewDelegateProxy d){
        return d.viewDelegate;
    }
}
