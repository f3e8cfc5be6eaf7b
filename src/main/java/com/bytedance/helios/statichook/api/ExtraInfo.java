package com.bytedance.helios.statichook.api;

/** What the call site knows besides the call itself: whether it goes through reflection, and its descriptor. */
public class ExtraInfo {
    private final boolean reflection;
    private final String desc;

    public ExtraInfo(boolean isReflection, String desc) {
        this.reflection = isReflection;
        this.desc = desc;
    }

    public boolean isReflection() {
        return reflection;
    }

    public String getDesc() {
        return desc;
    }
}
