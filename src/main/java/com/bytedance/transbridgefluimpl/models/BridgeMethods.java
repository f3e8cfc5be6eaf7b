/*
 * Building blocks for bridge methods, each answering a call with a Single of a bridge result.
 * ComposeMethod dispatches by method name to registered sub-methods. The plain public, private and
 * protected classes answer a not-found "none" result until a subclass overrides them. The typed
 * variants parse JSON into the subclass's Params type and wrap the returned value as a success.
 * AsyncBridgeMethod adapts a callback-style call into a Single through Calls and turns errors into
 * error results. Every class declares its access kind through getType.
 */
package com.bytedance.transbridgefluimpl.models;

import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridge.core.IBridgeMethod;
import com.bytedance.transbridge.core.IBridgeResult;
import com.bytedance.transbridgefluimpl.util.BridgeJson;
import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Single;

import io.reactivex.functions.Function;

public final class BridgeMethods {
    /**
     * Throwing here blocks instantiation even through reflection, so the class only serves as a
     * holder of static members.
     */
    private BridgeMethods() throws IllegalAccessException {
        throw new IllegalAccessException("illegal constructor");
    }

    public static IBridgeResult none() {
        // Uses CODE_NOT_FOUND with an empty JSON object, so callers can tell an unimplemented
        // method apart from a failure that carries CODE_ERROR.
        return IBridgeResult.BridgeResultStub.createBridgeResult(BridgeResult.CODE_NOT_FOUND, "none", new JsonObject());
    }

    public static Single noneOf() {
        return Single.just(none());
    }

    public abstract static class ComposeMethod implements IBridgeMethod {
        /**
         * Keyed by method name; registering the same name again replaces the earlier sub-method.
         */
        protected Map<String, IBridgeMethod> methods = new HashMap<>();

        @Override
        public Single call(IBridgeContext context, String method, JsonObject json) {
            IBridgeMethod bridgeMethod = methods.get(method);
            // An unregistered name yields a successful Single holding a not-found result, for
            // example "foo not found" for method "foo", rather than an error signal.
            if (bridgeMethod == null) {
                return Single.just(BridgeResult.createMethodNotFoundResult(method));
            } else {
                // The full method name and the JSON are forwarded unchanged, so a sub-method sees
                // the same name it was registered under.
                return bridgeMethod.call(context, method, json);
            }
        }

        public Map<String, IBridgeMethod> getMethods() {
            return methods;
        }

        public IBridgeMethod registerSubMethod(String method, IBridgeMethod bridgeMethod) {
            // Returns the sub-method that was previously registered under this name, or null if
            // there was none.
            return methods.put(method, bridgeMethod);
        }

        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.PUBLIC);
        }
    }

    public static class PublicMethod implements IBridgeMethod {
        @Override
        public Single call(IBridgeContext context, String method, JsonObject json) {
            return noneOf();
        }


        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.PUBLIC);
        }
    }

    public static class PrivateMethod implements IBridgeMethod {
        @Override
        public Single call(IBridgeContext context, String method, JsonObject json) {
            return noneOf();
        }


        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.PRIVATE);
        }
    }

    public static class ProtectedMethod implements IBridgeMethod {
        @Override
        public Single call(IBridgeContext context, String method, JsonObject json) {
            return noneOf();
        }

        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.PROTECTED);
        }
    }

    public abstract static class TypedMethod<Params, Result> implements IBridgeMethod {
        public abstract Single call(IBridgeContext context, String method, Params params);

        // Parses the JSON params into the Params type argument of the concrete subclass
        private Params getTypedParams(JsonObject json) {
            // When BridgeJson.isEmpty treats the JSON as empty, parsing is skipped and the typed
            // call receives null params, so subclasses must handle null.
            if (!BridgeJson.isEmpty(json)) {
                Type genericSuperclass = getClass().getGenericSuperclass();
                Objects.requireNonNull(genericSuperclass);
                // Reads Params from the direct superclass's first type argument. For class Foo
                // extends TypedPublicMethod<Req, Resp> this gives Req. If the direct superclass is
                // raw, the cast throws ClassCastException; a further generic layer yields a type
                // variable instead of a concrete class.
                Type paramsType = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
                return BridgeJson.fromJson(json.toString(), paramsType);
            } else {
                return null;
            }
        }

        @Override
        public Single call(IBridgeContext context, String method, JsonObject json) {
            Single single = call(context, method, getTypedParams(json));
            // A subclass that returns null gets the error result "no typed result" instead of a
            // null Single.
            if (single != null) {
                return single.map(new Function<Result, IBridgeResult>() {
                    @Override
                    public IBridgeResult apply(Result result) throws Exception {
                        // Each emitted Result is wrapped with CODE_SUCCESS. Errors from the
                        // subclass's Single are not mapped here and reach the caller as stream
                        // errors.
                        return BridgeResult.createSuccessBridgeResult(result);
                    }
                });
            } else {
                return BridgeResult.createSingleErrorBridgeResult("no typed result");
            }
        }
    }

    public abstract static class TypedPublicMethod<Params, Result> extends TypedMethod<Params, Result> {

        @Override
        public EnumSet<MethodType> getType() {
            // TYPED is combined with the access kind, so callers can check both flags on one set.
            return EnumSet.of(MethodType.TYPED, MethodType.PUBLIC);
        }
    }

    public abstract static class TypedProtectedMethod<Params, Result> extends TypedMethod<Params, Result> {
        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.TYPED, MethodType.PROTECTED);
        }
    }

    public abstract static class TypedPrivateMethod<Params, Result> extends TypedMethod<Params, Result> {
        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.TYPED, MethodType.PRIVATE);
        }
    }

    public interface IAsyncBridgeMethod<T> extends IBridgeMethod {
        Calls.RCallAble<T> onCallAble(IBridgeContext context, String method, JsonObject data);
    }

    public abstract static class AsyncBridgeMethod<T> implements IAsyncBridgeMethod<T> {
        public abstract void call(IBridgeContext context, final String method, final JsonObject data, Calls.RCallBack<T> result);

        @Override
        public Calls.RCallAble<T> onCallAble(final IBridgeContext context, final String method, final JsonObject data) {
            // The callable defers the work: the subclass's callback-style call runs only when
            // enqueue is invoked with a callback.
            return new Calls.RAsyncAbleSimply<T>() {
                @Override
                public void enqueue(Calls.RCallBack<T> callBack) {
                    AsyncBridgeMethod.this.call(context, method, data, callBack);
                }
            };
        }

        @Override
        public Single call(IBridgeContext context, String method, JsonObject data) {
            // Each value from the callable becomes a success result, and any error becomes a
            // CODE_ERROR result carrying its stack trace, so this Single completes with a result
            // rather than an error.
            return Calls.callToSingle(onCallAble(context, method, data)).map(new Function<T, IBridgeResult>() {
                @Override
                public IBridgeResult apply(T t) throws Exception {
                    // BridgeJson.toJsonElement returns a JsonElement, which selects the
                    // JsonElement overload and gives a JSON-typed result. Other values go to the
                    // generic overload and give a STANDARD result.
                    if (t instanceof JsonElement) {
                        return BridgeResult.createSuccessBridgeResult(BridgeJson.toJsonElement(t));
                    } else {
                        return BridgeResult.createSuccessBridgeResult(t);
                    }
                }
            }).onErrorReturn(new Function<Throwable, IBridgeResult>() {
                @Override
                public IBridgeResult apply(Throwable throwable) throws Exception {
                    return BridgeResult.createErrorBridgeResult(throwable);
                }
            });
        }

        @Override
        public EnumSet<MethodType> getType() {
            return EnumSet.of(MethodType.PUBLIC);
        }
    }
}
