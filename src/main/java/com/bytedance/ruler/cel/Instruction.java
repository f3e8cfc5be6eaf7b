package com.bytedance.ruler.cel;

import java.util.LinkedHashMap;
import java.util.Map;

/** One step of a compiled expression, run on a value stack. */
public final class Instruction {
    public static final String CONST = "const";
    public static final String PARAM = "param";
    public static final String OP = "op";
    public static final String CALL = "call";
    public static final String LIST = "list";

    final String type;
    final Object value;
    final int count;

    Instruction(String type, Object value, int count) {
        this.type = type;
        this.value = value;
        this.count = count;
    }

    public Map<String, Object> data() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("value", value);
        data.put("count", count);
        return data;
    }
}
