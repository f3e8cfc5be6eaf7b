// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Response;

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
}
