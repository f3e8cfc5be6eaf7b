/*
 * Factories and result classes for the code, message and data triple that bridge calls answer
 * with. Codes are 1 for success, 0 for error, -1 for no privilege and -2 for not found, and the
 * factories supply the fixed messages. A JsonElement argument builds a BridgeJsonResult typed
 * JSON; any other argument builds a BridgeGenericResult typed STANDARD. The Single variants wrap a
 * ready result with Single.just, and both result classes share BridgeBaseResult, whose Gson-named
 * fields back conversion to JSON and to a map.
 */
package com.bytedance.transbridgefluimpl.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import com.bytedance.transbridge.core.IBridgeResult;
import com.bytedance.transbridgefluimpl.util.BridgeJson;
import com.google.gson.JsonElement;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

import io.reactivex.functions.Function;

public final class BridgeResult {
    public static final int CODE_ERROR = 0;
    public static final int CODE_NOT_FOUND = -2;
    public static final int CODE_NO_PRIVILEGE = -1;
    public static final int CODE_SUCCESS = 1;
    public static final String MESSAGE_SUCCESS = "success";

    /**
     * Overloads are chosen at compile time by static type. A JsonElement held in an Object or a
     * type variable goes to the generic overload below instead.
     */
    public static IBridgeResult createBridgeResult(@NonNull int code, @NonNull String message, @Nullable JsonElement data) {
        return new BridgeJsonResult(code, message, data);
    }

    public static <T> IBridgeResult<T> createBridgeResult(@NonNull int code, @NonNull String message, @Nullable T data) {
        return new BridgeGenericResult<>(code, message, data);
    }

    public static IBridgeResult createErrorBridgeResult(String message) {
        // A bare null argument resolves to the more specific JsonElement overload, so error
        // results are JSON-typed with null data.
        return createBridgeResult(CODE_ERROR, message, null);
    }

    public static IBridgeResult createErrorBridgeResult(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // For reflection wrappers, the wrapped target's trace is printed, so the message shows the
        // real cause rather than the invocation layer.
        if (throwable instanceof InvocationTargetException) {
            ((InvocationTargetException) throwable).getTargetException().printStackTrace(pw);
        } else {
            throwable.printStackTrace(pw);
        }
        // The whole printed trace becomes the message, for example one starting
        // "java.lang.IllegalStateException: boom" followed by its stack frames.
        String stackTrace = sw.toString();
        pw.close();
        return createBridgeResult(CODE_ERROR, stackTrace, null);
    }

    public static IBridgeResult createMethodNotFoundResult(String method) {
        return createBridgeResult(CODE_NOT_FOUND, method + " not found", null);
    }

    public static IBridgeResult createNoPrivilegeResult(String method) {
        return createBridgeResult(CODE_NO_PRIVILEGE, "No privilege calling " + method, null);
    }

    public static <T> Single createSingleSuccessBridgeResult(T data) {
        // This runtime check reroutes JsonElement data that arrived through the type variable,
        // which static overload resolution would otherwise send to the generic result.
        if (data instanceof JsonElement) {
            return createSingleSuccessBridgeResult((JsonElement) data);
        } else {
            return Single.just(createSuccessBridgeResult(data)).map(new Function<IBridgeResult<T>, IBridgeResult<T>>() {
                @Override
                public IBridgeResult<T> apply(IBridgeResult<T> result) throws Exception {
                    return result;
                }
            });
        }
    }

    public static Single createSingleErrorBridgeResult(String message) {
        return Single.just(createErrorBridgeResult(message));
    }

    public static Single createSingleSuccessBridgeResult(JsonElement json) {
        return Single.just(createSuccessBridgeResult(json));
    }

    public static IBridgeResult createSuccessBridgeResult(JsonElement data) {
        return createBridgeResult(CODE_SUCCESS, MESSAGE_SUCCESS, data);
    }

    public static <T> IBridgeResult<T> createSuccessBridgeResult(T data) {
        return createBridgeResult(CODE_SUCCESS, MESSAGE_SUCCESS, data);
    }

    public static class BridgeGenericResult<T> extends BridgeBaseResult<T> {
        public BridgeGenericResult(int code, String message, T data) {
            super(code, message, data);
        }

        @NonNull
        @Override
        public int code() {
            return code;
        }

        @Nullable
        @Override
        public T data() {
            return data;
        }

        @NonNull
        @Override
        public String message() {
            return message;
        }

        @NonNull
        @Override
        public EnumSet<ResultType> type() {
            return EnumSet.of(ResultType.STANDARD);
        }
    }

    public static class BridgeJsonResult extends BridgeBaseResult<JsonElement> {
        public BridgeJsonResult(int code, String message, JsonElement data) {
            super(code, message, data);
        }

        @NonNull
        @Override
        public int code() {
            return code;
        }

        @NonNull
        @Override
        public String message() {
            return message;
        }

        @NonNull
        @Override
        public EnumSet<ResultType> type() {
            return EnumSet.of(ResultType.JSON);
        }

        @Nullable
        @Override
        public JsonElement data() {
            return data;
        }
    }

    public static abstract class BridgeBaseResult<T> implements IBridgeResult<T> {
        @SerializedName("code")
        protected int code;
        @SerializedName("message")
        protected String message;
        @SerializedName("data")
        protected T data;

        public BridgeBaseResult() {

        }

        public BridgeBaseResult(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        /**
         * Calls code() rather than reading the field, so a subclass that overrides code() is
         * respected.
         */
        public boolean isError() {
            return code() == CODE_ERROR;
        }

        public boolean notImplement() {
            return code() == CODE_NOT_FOUND;
        }

        @NonNull
        @Override
        public JsonElement toJson() {
            // Serializes the object itself; the fields carry the Gson names code, message and
            // data.
            return BridgeJson.toJsonElement(this);
        }

        @NonNull
        @Override
        public Map<String, Object> toMap() {
            // Built from the accessors, so the keys match the JSON form. The data value may be
            // null.
            Map<String, Object> map = new HashMap<>();
            map.put("code", code());
            map.put("message", message());
            map.put("data", data());
            return map;
        }
    }
}
