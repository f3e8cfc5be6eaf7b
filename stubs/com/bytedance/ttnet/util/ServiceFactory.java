package com.bytedance.ttnet.util;

import com.bytedance.http.Call;
import com.bytedance.http.HttpResponse;
import com.bytedance.http.annotation.Body;
import com.bytedance.http.annotation.HeaderList;
import com.bytedance.http.annotation.POST;
import com.bytedance.http.annotation.Url;
import com.bytedance.http.body.ByteArrayBody;
import com.bytedance.http.body.InputBody;
import com.bytedance.http.client.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the network stack's declarative service factory: create(api) returns a proxy whose
 * methods send the request that their annotations describe (@GET/@POST, @Url, @HeaderList, @Body)
 * through HttpURLConnection. Headers with an empty name are not sent.
 */
public class ServiceFactory {
    private final String baseUrl;

    private ServiceFactory(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ServiceFactory forUrl(String url) {
        return new ServiceFactory(url);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return newCall(method, args);
                });
    }

    @SuppressWarnings("unchecked")
    private Call<InputBody> newCall(Method method, Object[] args) {
        String url = baseUrl;
        List<Header> headers = new ArrayList<>();
        ByteArrayBody body = null;
        Annotation[][] params = method.getParameterAnnotations();
        for (int i = 0; i < params.length; i++) {
            for (Annotation a : params[i]) {
                if (a instanceof Url && args[i] != null) url = (String) args[i];
                else if (a instanceof HeaderList && args[i] != null) headers.addAll((List<Header>) args[i]);
                else if (a instanceof Body) body = (ByteArrayBody) args[i];
            }
        }
        boolean post = method.isAnnotationPresent(POST.class);
        return new HttpCall(url, headers, post, body);
    }

    private static final class HttpCall implements Call<InputBody> {
        private final String url;
        private final List<Header> headers;
        private final boolean post;
        private final ByteArrayBody body;
        private HttpURLConnection connection;

        HttpCall(String url, List<Header> headers, boolean post, ByteArrayBody body) {
            this.url = url;
            this.headers = headers;
            this.post = post;
            this.body = body;
        }

        @Override
        public HttpResponse execute() throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            for (Header h : headers) {
                if (h.getName() != null && !h.getName().isEmpty()) {
                    connection.addRequestProperty(h.getName(), h.getValue());
                }
            }
            if (post) {
                connection.setDoOutput(true);
                String mime = body == null ? null : body.mimeType();
                connection.setRequestProperty("Content-Type",
                        mime == null || mime.isEmpty() ? "application/octet-stream" : mime);
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null && body.bytes() != null) out.write(body.bytes());
                }
            }
            int status = connection.getResponseCode();
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                if (e.getKey() == null) continue;
                for (String v : e.getValue()) responseHeaders.add(new Header(e.getKey(), v));
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) in = new java.io.ByteArrayInputStream(new byte[0]);
            return new HttpResponse(status, responseHeaders, new InputBody(in));
        }

        @Override
        public void cancel() {
            if (connection != null) connection.disconnect();
        }
    }
}
