package com.bytedance.ruler.param;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Fixed values that rule expressions may name; looked up after the parameters. */
public final class ConstRegistry {
    private static final Map<String, ParamGetter> GETTERS = Collections.synchronizedMap(new LinkedHashMap<>());

    private ConstRegistry() {
    }

    public static Map<String, ParamGetter> getGetters() {
        return GETTERS;
    }
}
