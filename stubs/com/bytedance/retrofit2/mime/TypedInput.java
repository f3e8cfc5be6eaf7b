package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public interface TypedInput {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
