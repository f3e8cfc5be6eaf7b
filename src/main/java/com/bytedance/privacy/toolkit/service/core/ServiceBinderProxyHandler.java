package com.bytedance.privacy.toolkit.service.core;

import android.os.IBinder;

import com.bytedance.crash.j;
import com.bytedance.privacy.toolkit.utils.LogPrint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a service binder so that asInterface lookups receive a proxy driven by the given handler.
 */
public class ServiceBinderProxyHandler implements InvocationHandler {
    IBinder base;
    Class<?> iinterface;
    InvocationHandler handler;
    /**
     * If the interface class cannot be loaded, iinterface stays null and the error is only
     * reported.
     */
    public ServiceBinderProxyHandler(IBinder base, String clazz, InvocationHandler handler) {
        this.base = base;
        this.handler = handler;
        try {
            LogPrint.printInterfaces(base);
            this.iinterface = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            j.a(e, "hook_interface_exception");
            LogPrint.printStackTrace(e);
        }
    }

    /**
     * Returns a proxied service interface for {@code queryLocalInterface}; other calls go to the real binder.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("queryLocalInterface".equals(method.getName())) {
            // A new proxy is created on every call. A non-null local interface is used directly
            // instead of a remote stub.
            return Proxy.newProxyInstance(proxy.getClass().getClassLoader(), new Class[] {iinterface}, handler);
        } else {
            try {
                return method.invoke(base, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
