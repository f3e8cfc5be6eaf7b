package com.bytedance.ruler.model;

import com.google.gson.JsonElement;

/** The outcome of one rule: code 0 for a hit, else an error code. */
public final class SingleResult {
    private final int code;
    private final RuleModel ruleModel;
    private final JsonElement conclusion;

    public SingleResult(int code, RuleModel ruleModel, JsonElement conclusion) {
        this.code = code;
        this.ruleModel = ruleModel;
        this.conclusion = conclusion;
    }

    public int getCode() {
        return code;
    }

    public RuleModel getRuleModel() {
        return ruleModel;
    }

    public JsonElement getConclusion() {
        return conclusion;
    }
}
