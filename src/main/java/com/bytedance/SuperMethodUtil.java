/*
 * Loads a native library named supermethodutil when the class is initialized, and offers a helper
 * that runs a superclass method implementation on a receiver. That helper takes a method with no
 * arguments, gets a special method handle through a private lookup into the declaring class, and
 * invokes it.
 */
package com.bytedance;

import hook.CallSite;

import java.lang.invoke.MethodHandles;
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

    /**
     * Calls superMethod on receiver without virtual dispatch (as super.m() would from a subclass).
     */
    public static Object a(Method superMethod, Object receiver) throws InvocationTargetException {
        Class<?> superClass = superMethod.getDeclaringClass();
        try {
            return MethodHandles.privateLookupIn(superClass, MethodHandles.lookup())
                    .unreflectSpecial(superMethod, superClass).invoke(receiver);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (Throwable t) {
            throw new InvocationTargetException(t);
        }
    }

    public static void loadLibrary(CallSite joinPoint, String libName) {
        LibraryLoader.loadLibrary(libName);
    }
}
