package com.bytedance.ruler.param;

/** Supplies the current value of one rule parameter. */
public interface ParamGetter {
    String getName();

    Object getValue();
}
