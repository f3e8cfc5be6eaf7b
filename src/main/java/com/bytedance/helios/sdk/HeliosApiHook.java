package com.bytedance.helios.sdk;

import android.util.Pair;

/** The woven call-site hook under another name; everything goes to {@link a_2}. */
public class HeliosApiHook {
    public static void beginCall(int id) {
        a_2.a(id);
    }

    public static Pair replaceCall(Object receiver, Object[] args, int id, String returnType, boolean isReflection, String desc) {
        return a_2.a(receiver, args, id, returnType, isReflection, desc);
    }

    public static void endCall(Object result, Object receiver, Object[] args, int id, String desc) {
        a_2.a(result, receiver, args, id, desc);
    }
}
