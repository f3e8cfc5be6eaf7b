package com.bytedance.flutter.vessel.utils;

import com.bytedance.flutter.vessel.common.VesselRuntimeException;

import java.lang.reflect.Method;

/**
 * Calls methods by name, for members that only some engine builds have.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** A static no-argument call; null when the method is missing or fails. */
    public static Object invokeMethod(Class<?> clazz, String name) {
        return invokeMethod(clazz, name, null);
    }

    /** A no-argument call on target; null when the method is missing or fails. */
    public static Object invokeMethod(Class<?> clazz, String name, Object target) {
        try {
            return invokeMethodWithException(clazz, name, new Class[0], new Object[0], target);
        } catch (VesselRuntimeException e) {
            return null;
        }
    }

    public static Object invokeMethodWithException(Class<?> clazz, String name, Class<?>[] types, Object[] args, Object target) {
        try {
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            throw new VesselRuntimeException("invoke " + clazz.getName() + "." + name + " failed", e);
        }
    }
}
