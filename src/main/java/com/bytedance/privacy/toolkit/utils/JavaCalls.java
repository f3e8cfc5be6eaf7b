package com.bytedance.privacy.toolkit.utils;

import java.lang.reflect.Method;

/** Reflection helper of the service hooks. */
public class JavaCalls {
    /** The class's own (possibly hidden) method, made accessible. */
    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }
}
