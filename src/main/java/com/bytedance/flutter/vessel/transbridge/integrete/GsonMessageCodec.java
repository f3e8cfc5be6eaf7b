package com.bytedance.flutter.vessel.transbridge.integrete;

import com.bytedance.flutter.vessel.utils.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Messages as JSON: encodeMessage writes the JSON type byte (0) and the UTF-8 JSON of the value;
 * decodeMessage parses the remaining bytes, which hold JSON without the type byte.
 */
public final class GsonMessageCodec {
    public static final GsonMessageCodec INSTANCE = new GsonMessageCodec();

    private GsonMessageCodec() {
    }

    public ByteBuffer encodeMessage(Object message) {
        byte[] json = GsonUtils.toJson(message).getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(json.length + 1);
        buffer.put(GsonMethodCodec.JSON_TYPE);
        buffer.put(json);
        return buffer;
    }

    public JsonElement decodeMessage(ByteBuffer message) {
        if (message == null || !message.hasRemaining()) {
            return JsonNull.INSTANCE;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }
}
