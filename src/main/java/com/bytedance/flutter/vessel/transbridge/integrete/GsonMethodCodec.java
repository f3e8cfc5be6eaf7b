/*
 * Encodes and decodes Flutter method calls and result envelopes in two forms selected by a leading
 * type byte. NORMAL_TYPE (1) precedes StandardMessageCodec data written by convertToStandardCodec,
 * and JSON_TYPE (0) precedes JSON parsed by GsonMessageCodec. Decoding also accepts a payload that
 * starts directly with '{', rewinding to read it as JSON. Encoding uses the standard form for
 * arrays, maps, lists, strings, numbers and booleans and Gson for everything else, and always uses
 * Gson for errors. The explicit failure branches report a numbered parse-error metric through
 * VesselMonitor and then throw IllegalArgumentException.
 */
package com.bytedance.flutter.vessel.transbridge.integrete;

import com.bytedance.flutter.vessel.monitor.VesselMonitor;
import com.bytedance.flutter.vessel.utils.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StringCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MethodCodec based on GsonMessageCodec
 */
public final class GsonMethodCodec implements MethodCodec {

    /**
     * Values sent under trans_bridge_parse_error, one per failing branch: 1 and 4 for empty
     * buffers, 2 for a bad standard-codec call, and 3 and 5 for unrecognized call and envelope
     * payloads.
     */
    private static final int MONITOR_TYPE_DECODE_1 = 1;
    private static final int MONITOR_TYPE_DECODE_2 = 2;
    private static final int MONITOR_TYPE_DECODE_3 = 3;
    private static final int MONITOR_TYPE_DECODE_4 = 4;
    private static final int MONITOR_TYPE_DECODE_5 = 5;

    /**
     * Sole instance; the private constructor prevents others.
     */
    public static final GsonMethodCodec INSTANCE = new GsonMethodCodec();

    public static final byte JSON_TYPE = 0;
    public static final byte NORMAL_TYPE = 1;
    /**
     * 123 is the ASCII code of '{', the first byte of an un-prefixed JSON object.
     */
    public static final byte LEFT_BRACE = 123;

    private GsonMethodCodec() {
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        // The "method" and "args" keys are the same ones both decode paths read back.
        final HashMap<Object, Object> data = new HashMap<>();
        data.put("method", methodCall.method);
        data.put("args", methodCall.arguments);
        // Only the argument type decides the form; for example Map arguments take the prefixed
        // standard form, while null arguments fail every instanceof check and go through Gson.
        if (isPrimaryType(methodCall.arguments)) {
            return convertToStandardCodec(data);
        }
        return GsonMessageCodec.INSTANCE.encodeMessage(data);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        if (!methodCall.hasRemaining()) {
            // Message is corrupted.
            sendMonitorEvent(MONITOR_TYPE_DECODE_1);
            throw new IllegalArgumentException("Message corrupted");
        }
        methodCall.order(ByteOrder.nativeOrder());
        // get() consumes the type byte, so the reads and slices below start at the payload.
        byte code = methodCall.get();
        if (code == NORMAL_TYPE) {
            // Use standard codec
            MStandardMessageCodec standardMessageCodec = new MStandardMessageCodec();
            // The standard payload must decode to a map holding method and args entries, as
            // encodeMethodCall writes it.
            final Map<?, ?> method = (Map<?, ?>) standardMessageCodec.readValueBy(methodCall);
            final Object methodName = method.get("method");
            final Object argument = method.get("args");
            // Trailing bytes after the decoded map also count as corruption.
            if (!(methodName instanceof String) || methodCall.hasRemaining()) {
                // Message is corrupted.
                sendMonitorEvent(MONITOR_TYPE_DECODE_2);
                throw new IllegalArgumentException("Method call corrupted");
            }
            return new MethodCall((String) methodName, argument);
        } else if (code == JSON_TYPE) {
            // slice() begins at the current position, so the JSON parser never sees the type byte.
            Object tmp = GsonMessageCodec.INSTANCE.decodeMessage(methodCall.slice());
            if (tmp instanceof JsonElement) {
                JsonObject obj = ((JsonElement) tmp).getAsJsonObject();
                String method = obj.get("method").getAsString();
                JsonElement arguments = obj.get("args");
                // An empty method name falls through; because the code is 0 rather than '{', it
                // ends at the metric-3 error.
                if (method != null && method.length() > 0) {
                    return new MethodCall(method, arguments);
                }
            }
        }

        // Raw JSON payload without a type prefix
        if (code == LEFT_BRACE) {
            try {
                // The '{' was consumed by get() but belongs to the JSON text, so the read restarts
                // at the buffer start.
                methodCall.position(0);
                final Object tmp = GsonMessageCodec.INSTANCE.decodeMessage(methodCall);
                if (tmp instanceof JsonElement) {
                    JsonObject obj = ((JsonElement) tmp).getAsJsonObject();
                    String method = obj.get("method").getAsString();
                    JsonElement arguments = obj.get("args");
                    if (method != null && method.length() > 0) {
                        return new MethodCall(method, arguments);
                    }
                }
            } catch (Throwable e) {
                // Parse failures here are only printed, so execution continues to the metric-3
                // error below.
                e.printStackTrace();
            }
        }

        // Message is corrupted.
        sendMonitorEvent(MONITOR_TYPE_DECODE_3);
        // The error message includes the remaining bytes from the current position, decoded as
        // text by StringCodec.
        throw new IllegalArgumentException("Invalid method call: "
                + StringCodec.INSTANCE.decodeMessage(methodCall.slice()));
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // Uses the same type test as calls; a String result "ok" becomes byte 1 followed by the
        // standard encoding of "ok".
        if (isPrimaryType(result)) {
            return convertToStandardCodec(result);
        }

        // Wrap the result in a JSON array
        JsonArray data = new JsonArray();
        data.add(GsonUtils.toJsonElement(result));
        return GsonMessageCodec.INSTANCE.encodeMessage(data);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String message, Object details) {
        // Three elements (code, message, details) match decodeEnvelope's size-3 branch, which
        // turns them into an exception.
        JsonArray data = new JsonArray();
        data.add(errorCode);
        data.add(message);
        data.add(GsonUtils.toJsonElement(details));
        return GsonMessageCodec.INSTANCE.encodeMessage(data);
    }

    @Override
    public ByteBuffer encodeErrorEnvelopeWithStacktrace(String errorCode, String message, Object details, String stacktrace) {
        JsonArray data = new JsonArray();
        data.add(errorCode);
        data.add(message);
        data.add(GsonUtils.toJsonElement(details));
        // The stacktrace is appended as a fourth element after the same three entries.
        data.add(stacktrace);
        return GsonMessageCodec.INSTANCE.encodeMessage(data);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) throws FlutterException {
        if (!envelope.hasRemaining()) {
            // Message is corrupted.
            sendMonitorEvent(MONITOR_TYPE_DECODE_4);
            throw new IllegalArgumentException("Message corrupted");
        }

        // As in decodeMethodCall: readValue needs the native byte order.
        envelope.order(ByteOrder.nativeOrder());
        final byte first = envelope.get();
        // Use standard codec
        if (first == NORMAL_TYPE) {
            MStandardMessageCodec standardMessageCodec = new MStandardMessageCodec();
            // Standard-form envelopes are returned exactly as read, with no error check.
            return standardMessageCodec.readValueBy(envelope);
        }

        if (first == JSON_TYPE) {
            Object e = GsonMessageCodec.INSTANCE.decodeMessage(envelope.slice());
            if (e instanceof JsonArray) {
                JsonArray array = (JsonArray) e;
                // Size 1 is a success value; size 3 is an error, thrown as
                // IllegalArgumentException with its parts joined by spaces, e.g. code "E1" and
                // message "bad" give "Result error: E1 bad " followed by the details JSON.
                if (array.size() == 1) {
                    return array.get(0);
                } else if (array.size() == 3) {
                    Object code = array.get(0).getAsString();
                    Object errorMessage = array.get(1).getAsString();
                    Object errorDetails = array.get(2);
                    throw new IllegalArgumentException("Result error: " + code.toString() + " " + errorMessage + " " + errorDetails);
                }

            }
        }

        // Raw JSON payload without a type prefix
        if (first == LEFT_BRACE) {
            // Rewinds as decodeMethodCall does, but without a try, so parse exceptions here
            // propagate and send no metric.
            envelope.position(0);
            final Object tmp = GsonMessageCodec.INSTANCE.decodeMessage(envelope);
            if (tmp instanceof JsonArray) {
                JsonArray array = (JsonArray) tmp;
                if (array.size() == 1) {
                    return array.get(0);
                } else if (array.size() == 3) {
                    Object code = array.get(0).getAsString();
                    Object errorMessage = array.get(1).getAsString();
                    Object errorDetails = array.get(2);
                    throw new IllegalArgumentException("Result error: " + code.toString() + " " + errorMessage + " " + errorDetails);
                }
            }
        }

        // Message corrupted
        sendMonitorEvent(MONITOR_TYPE_DECODE_5);
        // ByteBuffer.toString describes position, limit and capacity, not the bytes.
        throw new IllegalArgumentException("Invalid envelope: " + envelope.toString());
    }

    /**
     * Selects the standard-codec form; null and any other type go through Gson.
     */
    private boolean isPrimaryType(Object target) {
        return target instanceof int[] ||
                target instanceof byte[] ||
                target instanceof Boolean ||
                target instanceof long[] ||
                target instanceof double[] ||
                target instanceof Map ||
                target instanceof List ||
                target instanceof String ||
                target instanceof Number;
    }

    private ByteBuffer convertToStandardCodec(Object obj) {
        MStandardMessageCodec standardMessageCodec = new MStandardMessageCodec();
        try {
            // Code
            MStandardMessageCodec.ExposedByteArrayOutputStream stream = new MStandardMessageCodec.ExposedByteArrayOutputStream();
            // The prefix byte goes first so the decode methods can branch on it.
            stream.write(NORMAL_TYPE);

            // Data
            standardMessageCodec.writeValue(stream, obj);
            // Copies exactly stream.size() bytes from the stream's internal array, which can be
            // longer than the written data.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(stream.size());
            byteBuffer.put(stream.buffer(), 0, stream.size());
            return byteBuffer;
        } catch (Throwable e) {
            // Rethrows the original throwable unchanged, checked or not.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Generic erasure makes the cast to T a no-op at runtime, so a checked exception escapes
     * without being declared; the RuntimeException return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Sends {"trans_bridge_parse_error": type} as event "flutter_vessel_analysis"; put cannot fail
     * for this non-null key, so the JSONException is ignored.
     */
    private void sendMonitorEvent(int type) {
        JSONObject jsonMetric = new JSONObject();
        try {
            jsonMetric.put("trans_bridge_parse_error", type);
        } catch (JSONException ignored) {
        }
        VesselMonitor.getInstance().monitorEvent("flutter_vessel_analysis", jsonMetric, null, null);
    }

    /**
     * Makes StandardMessageCodec's protected readValue and writeValue callable from this codec,
     * and exposes the output stream's internal buffer.
     */
    public static class MStandardMessageCodec extends StandardMessageCodec {
        public static final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
            public byte[] buffer() {
                return super.buf;
            }
        }

        public Object readValueBy(ByteBuffer buffer) {
            return super.readValue(buffer);
        }

        @Override
        public void writeValue(ByteArrayOutputStream stream, Object value) {
            super.writeValue(stream, value);
        }
    }
}
