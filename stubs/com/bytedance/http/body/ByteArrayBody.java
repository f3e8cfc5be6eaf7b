package com.bytedance.http.body;

/** Stand-in for the security SDK's request body: a MIME type and bytes. */
public class ByteArrayBody {
    private final String mimeType;
    private final byte[] bytes;

    public ByteArrayBody(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    public String mimeType() {
        return mimeType;
    }

    public byte[] bytes() {
        return bytes;
    }
}
