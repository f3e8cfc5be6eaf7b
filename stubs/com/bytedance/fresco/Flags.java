package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class Flags {
    public static final Flags DEFAULT = new Flags();
    private static volatile Flags current = DEFAULT;

    public static void setCurrent(Flags flags) {
        current = flags;
    }

    public static Flags getCurrent() {
        return current;
    }
}
