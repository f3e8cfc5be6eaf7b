package com.bytedance.helios.statichook.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The runtime behind every woven sensitive call. Before the call, the pre-invoke listeners (e.g.
 * the test tool's API table) and then the registered action invokers are asked in turn; the first
 * that intercepts decides the call. After the call, every action invoker is told the result.
 */
public class HeliosApiHook {

    /** A quick yes/no on a call before the action invokers see it; true blocks the call. */
    public interface PreInvokeListener {
        boolean shouldIntercept(int id, String className, String methodName, Object target, Object[] args);
    }

    private static final List<ActionInvoker> sInvokers = new CopyOnWriteArrayList<>();
    private static final List<PreInvokeListener> sPreListeners = new CopyOnWriteArrayList<>();

    /**
     * Adds an invoker; one already registered whose class the new one extends (a more general
     * version of it) is replaced.
     */
    public static synchronized void registerActionInvoker(ActionInvoker invoker) {
        if (invoker == null || sInvokers.contains(invoker)) {
            return;
        }
        for (ActionInvoker old : sInvokers) {
            if (old.getClass() != invoker.getClass() && old.getClass().isInstance(invoker)) {
                sInvokers.remove(old);
            }
        }
        sInvokers.add(invoker);
    }

    public static void unregisterActionInvoker(ActionInvoker invoker) {
        sInvokers.remove(invoker);
    }

    public static List<ActionInvoker> getActionInvokers() {
        return sInvokers;
    }

    public static void addPreInvokeListener(PreInvokeListener listener) {
        if (listener != null && !sPreListeners.contains(listener)) {
            sPreListeners.add(listener);
        }
    }

    public static void removePreInvokeListener(PreInvokeListener listener) {
        sPreListeners.remove(listener);
    }

    /**
     * @param className the api's owner as the call site names it, "a/b/Cls" or "a.b.Cls"
     * @param returnType the call's return type ("void", "int", "java.util.List", ...)
     */
    public Result preInvoke(int id, String className, String methodName, Object target, Object[] args,
                            String returnType, ExtraInfo extraInfo) {
        String dotted = className == null ? null : className.replace('/', '.');
        String name = methodName;
        if (target instanceof Method && extraInfo != null && extraInfo.isReflection()) {
            // a reflective call: the listeners see the method it invokes
            dotted = ((Method) target).getDeclaringClass().getName();
            name = ((Method) target).getName();
        }
        for (PreInvokeListener listener : sPreListeners) {
            if (listener.shouldIntercept(id, dotted, name, target, args)) {
                return new Result(true, defaultValueOf(returnType));
            }
        }
        for (ActionInvoker invoker : sInvokers) {
            Result result = invoker.preInvoke(id, className, methodName, target, args, returnType, extraInfo);
            if (result != null && result.isIntercept()) {
                return result;
            }
        }
        return new Result(false, null);
    }

    public void postInvoke(int id, String className, String methodName, Object target, Object[] args,
                           Object result, ExtraInfo extraInfo, boolean isError) {
        for (ActionInvoker invoker : sInvokers) {
            invoker.postInvoke(id, className, methodName, target, args, result, extraInfo, isError);
        }
    }

    /** The value a blocked call of the given return type hands back: zero, false or null. */
    public static Object defaultValueOf(String returnType) {
        if (returnType == null) {
            return null;
        }
        switch (returnType) {
            case "boolean":
                return Boolean.FALSE;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "float":
                return 0f;
            case "double":
                return 0d;
            case "short":
                return (short) 0;
            case "byte":
                return (byte) 0;
            case "char":
                return (char) 0;
            default:
                return null;
        }
    }
}
