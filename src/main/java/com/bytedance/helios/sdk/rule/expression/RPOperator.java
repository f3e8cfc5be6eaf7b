/*
 * Closing parenthesis marker with no execute override; its priority 100 equals the opening
 * parenthesis and is the lowest value.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator )
 */
public final class RPOperator extends IOperator {
    @Override
    public String symbol() {
        return ")";
    }

    @Override
    public int priority() {
        return 100;
    }
}
