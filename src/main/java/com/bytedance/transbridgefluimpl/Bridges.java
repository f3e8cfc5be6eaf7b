package com.bytedance.transbridgefluimpl;

import android.view.View;

import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridge.core.IBridgeMethod;
import com.bytedance.transbridge.core.IBridgeResult;
import com.bytedance.transbridgefluimpl.exception.IExceptionHandler;
import com.bytedance.transbridgefluimpl.hooks.IBridgeHook;
import com.bytedance.transbridgefluimpl.models.BridgeResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.functions.BiConsumer;

/**
 * The bridge dispatcher: a table of methods by name ("App" or "Orientation.setDeviceOrientation")
 * and of modules by view. A call "Module.sub" goes to the method of that exact name, else to the
 * module "Module" with "sub"; its Single answers the context.
 */
public final class Bridges {
    private static final Bridges INSTANCE = new Bridges();
    private static final Object GLOBAL = new Object();

    private final Map<String, IBridgeMethod> methods = new LinkedHashMap<>();
    private final Map<String, Class<? extends IBridgeMethod>> methodClasses = new LinkedHashMap<>();
    private final Map<String, IBridgeHook> hooks = new LinkedHashMap<>();
    /** view (or GLOBAL) → module key → module, in the order they were added. */
    private final Map<Object, Map<Class<?>, Object>> modules = new LinkedHashMap<>();
    private IExceptionHandler exceptionHandler;

    public static Bridges getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, Class<? extends IBridgeMethod> clazz) {
        methodClasses.put(name, clazz);
    }

    public synchronized void register(String name, Class<? extends IBridgeMethod> clazz, IBridgeMethod instance) {
        methodClasses.put(name, clazz);
        if (instance != null) {
            methods.put(name, instance);
        }
    }

    public synchronized void register(String name, IBridgeMethod method) {
        methods.put(name, method);
    }

    public synchronized void unregister(String name) {
        methods.remove(name);
        methodClasses.remove(name);
    }

    public synchronized void registerHooks(String name, IBridgeHook hook) {
        hooks.put(name, hook);
    }

    public synchronized void unregisterHooks(String name) {
        hooks.remove(name);
    }

    public void setExceptionHandler(IExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public IExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public synchronized void addModule(View view, Class<?> key, Object module, boolean replace) {
        Object owner = view == null ? GLOBAL : view;
        Map<Class<?>, Object> map = modules.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            modules.put(owner, map);
        }
        // one module per key and view: the newest binding wins
        map.put(key, module);
    }

    public void addGlobalModule(Class<?> key, Object module, boolean replace) {
        addModule(null, key, module, replace);
    }

    public synchronized void removeModule(View view, Class<?> key) {
        Map<Class<?>, Object> map = modules.get(view == null ? GLOBAL : view);
        if (map != null) {
            map.remove(key);
            if (map.isEmpty()) {
                modules.remove(view == null ? GLOBAL : view);
            }
        }
    }

    public synchronized <T> T getModule(View view, Class<?> key, Class<T> type) {
        Map<Class<?>, Object> map = modules.get(view == null ? GLOBAL : view);
        Object module = map == null ? null : map.get(key);
        return type.isInstance(module) ? type.cast(module) : null;
    }

    public synchronized <T> List<T> getModules(Class<?> key, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Map<Class<?>, Object> map : modules.values()) {
            Object module = map.get(key);
            if (type.isInstance(module)) {
                list.add(type.cast(module));
            }
        }
        return list;
    }

    private synchronized IBridgeMethod find(String name) {
        IBridgeMethod method = methods.get(name);
        if (method == null && methodClasses.containsKey(name)) {
            try {
                method = methodClasses.get(name).newInstance();
                methods.put(name, method);
            } catch (Throwable e) {
                if (exceptionHandler != null) {
                    exceptionHandler.handleException(e);
                }
            }
        }
        return method;
    }

    public void call(String name, JsonObject args, final IBridgeContext context) {
        Single single;
        try {
            IBridgeMethod method = find(name);
            int dot = name.lastIndexOf('.');
            if (method != null) {
                single = method.call(context, name, args);
            } else if (dot > 0 && (method = find(name.substring(0, dot))) != null) {
                single = method.call(context, name.substring(dot + 1), args);
            } else {
                single = Single.just(BridgeResult.createMethodNotFoundResult(name));
            }
        } catch (Throwable e) {
            single = Single.just(BridgeResult.createErrorBridgeResult(e));
        }
        if (single == null) {
            single = BridgeResult.createSingleErrorBridgeResult(name + " returned no result");
        }
        single.subscribe(new BiConsumer<Object, Throwable>() {
            @Override
            public void accept(Object result, Throwable error) {
                if (error != null) {
                    if (exceptionHandler != null) {
                        exceptionHandler.handleException(error);
                    }
                    context.callback(BridgeResult.createErrorBridgeResult(error));
                } else {
                    context.callback((IBridgeResult) result);
                }
            }
        });
    }
}
