package com.bytedance.retrofit2.mime;

import java.io.InputStream;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public class TypedInputStream implements TypedInput {
    private final String mimeType;
    private final long length;
    private final InputStream stream;

    public TypedInputStream(String mimeType, long length, InputStream stream) {
        this.mimeType = mimeType;
        this.length = length;
        this.stream = stream;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public InputStream in() {
        return stream;
    }
}
