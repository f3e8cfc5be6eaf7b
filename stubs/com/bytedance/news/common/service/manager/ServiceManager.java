package com.bytedance.news.common.service.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service framework's lookup (one class for every name the code imports it under).
 * A service is found, in order, in the registry the Application fills, then through the generated
 * {@code <Interface>__ServiceProxy} class found by name. Each service is created once and kept.
 */
public final class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Callable<?>> factories = new ConcurrentHashMap<>();
    private static final Instance INSTANCE = new Instance();

    private ServiceManager() {
    }

    public static <T> void registerService(Class<T> clazz, T impl) {
        services.put(clazz, impl);
    }

    /** Registers a factory that is called on the first lookup only. */
    public static <T> void registerService(Class<T> clazz, Callable<? extends T> factory) {
        factories.put(clazz, factory);
    }

    public static void unregisterService(Class<?> clazz) {
        services.remove(clazz);
        factories.remove(clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object found = services.get(clazz);
        if (found != null) {
            return (T) found;
        }
        synchronized (ServiceManager.class) {
            found = services.get(clazz);
            if (found == null) {
                found = create(clazz);
                if (found != null) {
                    services.put(clazz, found);
                }
            }
        }
        return (T) found;
    }

    private static Object create(Class<?> clazz) {
        Callable<?> factory = factories.get(clazz);
        try {
            if (factory != null) {
                return factory.call();
            }
            Class<?> proxyClass = Class.forName(clazz.getName() + "__ServiceProxy", true,
                    clazz.getClassLoader());
            IServiceProxy<?> proxy = (IServiceProxy<?>) proxyClass.getDeclaredConstructor().newInstance();
            return proxy.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create service " + clazz.getName(), e);
        }
    }

    public static <T> T get(Class<T> clazz) {
        return getService(clazz);
    }

    public static <T> T find(Class<T> clazz) {
        return getService(clazz);
    }

    public static <T> T getHook(Class<T> clazz) {
        return getService(clazz);
    }

    /** The same lookup, for callers that reach it through an instance. */
    public static Instance get() {
        return INSTANCE;
    }

    public static Instance getInstance() {
        return INSTANCE;
    }

    public static boolean isDebuggable(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode(Context context) {
        return isDebuggable(context);
    }

    public static final class Instance {
        public <T> T getService(Class<T> clazz) {
            return ServiceManager.getService(clazz);
        }

        public <T> T get(Class<T> clazz) {
            return ServiceManager.getService(clazz);
        }
    }
}
