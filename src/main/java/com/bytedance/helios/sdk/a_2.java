package com.bytedance.helios.sdk;

import android.util.Pair;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils;

/**
 * The static entry that woven call sites call around a sensitive api (the modules import it under
 * this short name and under eight others, which all delegate here). It hands each call to
 * {@link HeliosApiHook}: its pre-invoke listeners and registered action invokers.
 * <ul>
 * <li>{@code a(id)}: the call site is entered;</li>
 * <li>{@code a(receiver, args, id, returnType, isReflection, desc)}: before the call; returns a raw
 * {@code Pair(Boolean intercepted, Object result)};</li>
 * <li>{@code a(result, receiver, args, id, desc)}: after the call;</li>
 * <li>{@code a(result, method, {receiver, args}, desc)}: after a reflective Method.invoke;</li>
 * <li>{@code a(thiz, args, id, desc)}: a sensitive callback (e.g. onOpened) was entered.</li>
 * </ul>
 */
public class a_2 {
    static final int REFLECT_INVOKE_ID = 110000;
    private static final HeliosApiHook HOOK = new HeliosApiHook();
    private static final ThreadLocal<Integer> ENTERED = new ThreadLocal<>();

    public static void a(int id) {
        ENTERED.set(id);
    }

    /** The api id last entered on this thread, or -1. */
    public static int enteredId() {
        Integer id = ENTERED.get();
        return id == null ? -1 : id;
    }

    public static Pair a(Object receiver, Object[] args, int id, String returnType, boolean isReflection, String desc) {
        String className = isReflection ? "java.lang.reflect.Method" : ownerOf(receiver, desc);
        String methodName = isReflection ? "invoke" : methodOf(desc);
        String known = SensitiveAPIUtils.apiNameOf(id);
        if (methodName == null && known != null) {
            // the pre call carries no descriptor: name the api as the table does
            className = known.substring(0, known.lastIndexOf('.'));
            methodName = known.substring(known.lastIndexOf('.') + 1);
        }
        Result result = HOOK.preInvoke(id, className, methodName, receiver, args, returnType,
                new ExtraInfo(isReflection, desc));
        return Pair.create(result.isIntercept(), result.getReturnValue());
    }

    public static void a(Object result, Object receiver, Object[] args, int id, String desc) {
        HOOK.postInvoke(id, ownerOf(receiver, desc), methodOf(desc), receiver, args, result,
                new ExtraInfo(false, desc), false);
    }

    public static void a(Object result, Object method, Object[] receiverAndArgs, String desc) {
        HOOK.postInvoke(REFLECT_INVOKE_ID, "java.lang.reflect.Method", "invoke", method, receiverAndArgs, result,
                new ExtraInfo(true, desc), false);
    }

    public static void a(Object thiz, Object[] args, int id, String desc) {
        HOOK.postInvoke(id, ownerOf(thiz, desc), methodOf(desc), thiz, args, null, new ExtraInfo(false, desc), false);
    }

    /**
     * The api's method name from a woven descriptor such as
     * "caller_pkg_Cls_android_content_ClipboardManager_getText(...)..." or "onOpened(...)V".
     */
    static String methodOf(String desc) {
        if (desc == null) {
            return null;
        }
        int paren = desc.indexOf('(');
        String head = paren < 0 ? desc : desc.substring(0, paren);
        return head.substring(head.lastIndexOf('_') + 1);
    }

    /**
     * The api's owner class: the first class up the receiver's hierarchy that the descriptor names,
     * else the first framework (android., java.) class, else the receiver's own class.
     */
    static String ownerOf(Object receiver, String desc) {
        if (receiver == null) {
            return null;
        }
        String head = desc == null ? "" : desc.substring(0, Math.max(desc.indexOf('('), 0));
        String framework = null;
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (!head.isEmpty() && head.contains(name.replace('.', '_').replace('$', '_') + "_")) {
                return name;
            }
            if (framework == null && (name.startsWith("android.") || name.startsWith("java."))) {
                framework = name;
            }
        }
        return framework != null ? framework : receiver.getClass().getName();
    }
}
