/*
 * Looks up declared fields and methods by reflection and wraps them in holders that make them
 * accessible and then read, write or invoke them. Failures turn into null results or no-ops.
 * getField and getMethod feed the FieldRef and MethodRef constructors. MethodRef.invoke sends each
 * call through Helios hook calls before and after Method.invoke.
 */
package com.bytedance.privtrust.base_component.common;

import android.util.Pair;

import com.bytedance.helios.sdk.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefUtils {
    /**
     * Only members declared directly on cls are found, not inherited ones. A null class or name,
     * or a missing member, gives null.
     */
    public static Field getField(Class cls, boolean isStatic, String fieldName) {
        if (cls == null || fieldName == null) {
            return null;
        }
        try {
            return cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static Method getMethod(Class cls, boolean isStatic, String methodName, Class[] parameterTypes) {
        if (cls == null || methodName == null) {
            return null;
        }
        try {
            // parameterTypes must match the declared signature exactly; for example new
            // Class[]{String.class} matches a single String parameter.
            return cls.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static class MethodRef<T> {
        Method mMethod;

        public MethodRef(Class cls, boolean isStatic, String methodName, Class[] args) {
            Method method = getMethod(cls, isStatic, methodName, args);
            this.mMethod = method;
            if (method != null) {
                method.setAccessible(true);
            }
        }

        /**
         * A class that cannot be loaded, or any other lookup error, leaves mMethod null instead of
         * throwing.
         */
        public MethodRef(String className, boolean isStatic, String methodName, Class[] args) {
            try {
                this.mMethod = getMethod(Class.forName(className), isStatic, methodName, args);
            } catch (Exception e) {
            }
            Method method = this.mMethod;
            if (method != null) {
                method.setAccessible(true);
            }
        }

        /**
         * Any exception, including one thrown by the target method, is swallowed and null is
         * returned. A failure therefore looks the same as a real null result. The cast to T is
         * unchecked.
         */
        public T invoke(Object targetObj, Object[] args) {
            try {
                return (T) invokeMethod(this.mMethod, targetObj, args);
            } catch (Exception e) {
                return null;
            }
        }

        // The reflective call passes through the Helios hooks, which may supply the result instead.
        private static Object invokeMethod(Method method, Object obj, Object[] args) throws IllegalAccessException, InvocationTargetException {
            a_2.a(110000);
            Pair pair = a_2.a(method, new Object[]{obj, args}, 110000, "java.lang.Object", true, "com_bytedance_privtrust_base_component_common_RefUtils$MethodRef_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            if (((Boolean) pair.first).booleanValue()) {
                return pair.second;
            }
            Object invoke = method.invoke(obj, args);
            // After the real call, the result is handed on together with the same method,
            // arguments and signature string, and then returned.
            a_2.a(invoke, method, new Object[]{obj, args}, "com_bytedance_privtrust_base_component_common_RefUtils$MethodRef_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
            return invoke;
        }
    }

    public static class FieldRef<T> {
        Field mField;
        boolean mIsStatic;

        public FieldRef(Class cls, boolean isStatic, String fieldName) {
            this.mIsStatic = isStatic;
            this.mField = getField(cls, isStatic, fieldName);
            Field field = this.mField;
            if (field != null) {
                field.setAccessible(true);
            }
        }

        /**
         * Only ClassNotFoundException is caught; mField stays null, so get then returns null and
         * set does nothing.
         */
        public FieldRef(String className, boolean isStatic, String fieldName) {
            try {
                this.mField = getField(Class.forName(className), isStatic, fieldName);
            } catch (ClassNotFoundException e) {
            }
            this.mIsStatic = isStatic;
            Field field = this.mField;
            if (field != null) {
                field.setAccessible(true);
            }
        }

        /**
         * For a static field targetObj is ignored. A missing field or a target of the wrong type
         * is caught and yields null.
         */
        public T get(Object targetObj) {
            try {
                return (T) this.mField.get(targetObj);
            } catch (Exception e) {
                return null;
            }
        }

        public void set(Object targetObj, T value) {
            try {
                this.mField.set(targetObj, value);
            } catch (Exception e) {
            }
        }
    }
}
