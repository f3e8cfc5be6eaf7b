// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

/** The reply to a Call, with its body converted to the method's type. */
public final class HttpResponse<T> {
    private final Response raw;
    private final T body;

    public HttpResponse(Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public T body() {
        return body;
    }

    public Response raw() {
        return raw;
    }

    public int code() {
        return raw.getStatus();
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }
}
