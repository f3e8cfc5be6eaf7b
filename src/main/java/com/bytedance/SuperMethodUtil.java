package com.bytedance;

import hook.CallSite;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import libloader.LibraryLoader;

public class SuperMethodUtil {
    static {
        loadLibrary(CallSite.create(null, null, "com/bytedance/SuperMethodUtil", "<clinit>", "", "SuperMethodUtil"), "supermethodutil");
    }

    private static native Object doInvoke(
            Method superMethod, Object receiver, Class<?> superClass, byte[] ops, Object[] args)
            throws InvocationTargetException;

    public static void loadLibrary(CallSite joinPoint, String libName) {
        LibraryLoader.loadLibrary(libName);
    }
}
