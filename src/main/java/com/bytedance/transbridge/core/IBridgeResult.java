package com.bytedance.transbridge.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of a bridge method: code, message and data.
 */
public interface IBridgeResult<T> {
    int code();

    String message();

    T data();

    EnumSet<ResultType> type();

    JsonElement toJson();

    Map<String, Object> toMap();

    enum ResultType {
        STANDARD, JSON
    }

    class BridgeResultStub implements IBridgeResult<JsonElement> {
        int code;
        String message;
        JsonElement data;

        public static IBridgeResult createBridgeResult(int code, String message, JsonElement data) {
            BridgeResultStub stub = new BridgeResultStub();
            stub.code = code;
            stub.message = message;
            stub.data = data;
            return stub;
        }

        @Override
        public int code() {
            return code;
        }

        @Override
        public String message() {
            return message;
        }

        @Override
        public JsonElement data() {
            return data;
        }

        @Override
        public EnumSet<ResultType> type() {
            return EnumSet.of(ResultType.JSON);
        }

        @Override
        public JsonElement toJson() {
            return new Gson().toJsonTree(this);
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("message", message);
            map.put("data", data);
            return map;
        }
    }
}
