package com.bytedance.ruler.cel;

import java.util.List;

/** A function that rule expressions call as name(args). */
public abstract class RuleFunction {
    private final String name;

    protected RuleFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object execute(List<Object> args);
}
