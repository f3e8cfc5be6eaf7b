package com.bytedance.ruler.strategy.provider;

import com.google.gson.JsonElement;

/** A source of strategy config (rules are the JSON objects with a "cel" expression). */
public interface StrategyProvider {
    String getName();

    JsonElement getConfig();
}
