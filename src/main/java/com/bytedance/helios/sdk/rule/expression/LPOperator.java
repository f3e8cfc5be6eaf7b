/*
 * Opening parenthesis marker: it keeps the null execute and has priority 100, the lowest value
 * among these operators.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator (
 */
public final class LPOperator extends IOperator {
    @Override
    public String symbol() {
        return "(";
    }

    @Override
    public int priority() {
        return 100;
    }
}
