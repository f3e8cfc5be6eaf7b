package com.bytedance.ruler.param;

import kotlin.jvm.functions.Function0;

/** A named parameter whose value comes from a lambda. */
public class ParamItem<T> implements ParamGetter {
    private final String name;
    private final Function0<? extends T> getter;

    public ParamItem(String name, Class<T> type, Function0<? extends T> getter) {
        this.name = name;
        this.getter = getter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return getter.invoke();
    }
}
