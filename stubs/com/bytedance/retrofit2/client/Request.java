package com.bytedance.retrofit2.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final RequestBody body;

    public Request(String method, String url, List<Header> headers, RequestBody body) {
        this.method = method;
        this.url = url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The headers with this name (ignoring case), in order. */
    public List<Header> headers(String name) {
        List<Header> found = new ArrayList<>();
        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                found.add(header);
            }
        }
        return found;
    }

    public Header getFirstHeader(String name) {
        List<Header> found = headers(name);
        return found.isEmpty() ? null : found.get(0);
    }

    public RequestBody getRequestBody() {
        return body;
    }

    public RequestBody getBody() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String method;
        private String url;
        private List<Header> headers;
        private RequestBody body;

        public Builder() {
            method = "GET";
            headers = new ArrayList<>();
        }

        Builder(Request request) {
            method = request.method;
            url = request.url;
            headers = new ArrayList<>(request.headers);
            body = request.body;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = new ArrayList<>(headers);
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        public Request build() {
            return new Request(method, url, headers, body);
        }
    }
}
