package com.bytedance.helios.statichook.api;

/**
 * The answer of the hook before a sensitive call: intercept it (the call site skips the real call
 * and uses the return value) or let it run.
 */
public class Result {
    private final boolean intercept;
    private final Object returnValue;

    public Result(boolean intercept, Object returnValue) {
        this.intercept = intercept;
        this.returnValue = returnValue;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    @Override
    public String toString() {
        return "Result(intercept=" + intercept + ", returnValue=" + returnValue + ")";
    }
}
