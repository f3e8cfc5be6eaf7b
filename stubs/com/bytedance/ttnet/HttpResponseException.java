package com.bytedance.ttnet;

import java.io.IOException;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
