package com.bytedance.http.body;

import java.io.InputStream;

/** Stand-in for the security SDK's streamed response body. */
public class InputBody {
    private final InputStream in;

    public InputBody(InputStream in) {
        this.in = in;
    }

    public InputStream getInputStream() {
        return in;
    }
}
