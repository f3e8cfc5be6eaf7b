package com.bytedance.flutter.vessel.host;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The host services the container calls (IHost* contracts), registered by the host at start.
 */
public final class VesselServiceRegistry {
    private static final ConcurrentHashMap<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    private VesselServiceRegistry() {
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        sServices.put(clazz, service);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(sServices.get(clazz));
    }
}
