package com.bytedance.helios.sdk;

import android.util.Pair;

/** The woven call-site hook under another name; everything goes to {@link a_2}. */
public class ApiInvokeMonitor {
    public static void enter(int id) {
        a_2.a(id);
    }

    public static Pair intercept(Object receiver, Object[] args, int id, String returnType, boolean isReflection, String desc) {
        return a_2.a(receiver, args, id, returnType, isReflection, desc);
    }

    public static void afterInvoke(Object result, Object method, Object[] receiverAndArgs, String desc) {
        a_2.a(result, method, receiverAndArgs, desc);
    }
}
