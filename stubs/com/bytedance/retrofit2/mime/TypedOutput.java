package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
