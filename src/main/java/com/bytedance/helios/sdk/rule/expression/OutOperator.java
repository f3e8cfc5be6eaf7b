/*
 * Negated membership: Gson parses the right operand's string form as a JSON list of strings, and
 * the result is true when the left operand's string form is absent.
 */
package com.bytedance.helios.sdk.rule.expression;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Operator out
 */
public final class OutOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        Type listType = new TypeToken<List<? extends String>>() {
        }.getType();

        List valueList = OperatorImplKt.getGson().fromJson(String.valueOf(right), listType);
        // An empty JSON array makes this true for any left operand.
        return !valueList.contains(String.valueOf(left));
    }

    @Override
    public String symbol() {
        return "out";
    }

    @Override
    public int priority() {
        return 700;
    }
}
