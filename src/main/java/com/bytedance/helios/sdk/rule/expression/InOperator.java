/*
 * Membership test: Gson parses the right operand's string form as a JSON list of strings, and the
 * result is true when that list holds the left operand's string form.
 */
package com.bytedance.helios.sdk.rule.expression;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Operator in
 */
public final class InOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        Type listType = new TypeToken<List<? extends String>>() {
        }.getType();

        List valueList = OperatorImplKt.getGson().fromJson(String.valueOf(right), listType);
        // Matching is by string text, so left 5 against right ["5","6"] is true.
        return valueList.contains(String.valueOf(left));
    }

    @Override
    public String symbol() {
        return "in";
    }

    @Override
    public int priority() {
        return 700;
    }
}
