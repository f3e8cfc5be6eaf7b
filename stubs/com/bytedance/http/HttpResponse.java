package com.bytedance.http;

import com.bytedance.http.client.Header;

import java.util.List;

/** Stand-in for the security SDK's HTTP response: status, headers and body. */
public class HttpResponse {
    private final int status;
    private final List<Header> headers;
    private final Object body;

    public HttpResponse(int status, List<Header> headers, Object body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public Object getBody() {
        return body;
    }
}
