package com.bytedance.ruler.model;

import com.google.gson.JsonElement;

/** A rule of a strategy: its key, its expression and its conclusion. */
public final class RuleModel {
    private final String key;
    private final String cel;
    private final JsonElement conf;

    public RuleModel(String key, String cel, JsonElement conf) {
        this.key = key;
        this.cel = cel;
        this.conf = conf;
    }

    public String getKey() {
        return key;
    }

    public String getCel() {
        return cel;
    }

    public JsonElement getConf() {
        return conf;
    }
}
