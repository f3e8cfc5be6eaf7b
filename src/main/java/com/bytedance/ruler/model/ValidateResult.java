package com.bytedance.ruler.model;

import java.util.List;

/** The outcome of validating parameters against every rule: the keys and results of the hits. */
public final class ValidateResult {
    private final int code;
    private final List<String> hitRules;
    private final List<SingleResult> results;

    public ValidateResult(int code, List<String> hitRules, List<SingleResult> results) {
        this.code = code;
        this.hitRules = hitRules;
        this.results = results;
    }

    public int getCode() {
        return code;
    }

    public List<String> getHitRules() {
        return hitRules;
    }

    public List<SingleResult> getResults() {
        return results;
    }
}
