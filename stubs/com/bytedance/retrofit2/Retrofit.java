package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HttpGet;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HeaderMap;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedInputStream;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.RequestStats;
import com.bytedance.ttnet.TTNetCallbacks;
import com.bytedance.ttnet.TTNetInit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Stand-in for the retrofit-like network client of the vendor network stack: create() turns an
 * annotated interface into calls that really go out through okhttp3, after the interceptors, with
 * the network stack's common params and monitor callbacks (TTNetInit).
 */
public final class Retrofit {
    private static final OkHttpClient OK_HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final String baseUrl;
    private final List<Interceptor> interceptors;

    public Retrofit(String baseUrl, List<? extends Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.interceptors = interceptors == null ? new ArrayList<>() : new ArrayList<>(interceptors);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return new SsCall<>(this, method, args == null ? new Object[0] : args);
                });
    }

    String resolve(String url) {
        if (url == null || url.isEmpty()) {
            return baseUrl;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) {
            return url;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return url.startsWith("/") ? base + url : base + "/" + url;
    }

    static final class SsCall<T> implements Call<T> {
        private final Retrofit retrofit;
        private final Method method;
        private final Object[] args;
        private volatile okhttp3.Call current;
        private volatile boolean canceled;

        SsCall(Retrofit retrofit, Method method, Object[] args) {
            this.retrofit = retrofit;
            this.method = method;
            this.args = args;
        }

        @Override
        public HttpResponse<T> execute() throws Exception {
            if (canceled) {
                throw new IOException("Canceled");
            }
            Request request = buildRequest();
            List<Interceptor> chainList = new ArrayList<>(retrofit.interceptors);
            chainList.addAll(ServiceClientBuilder.getInterceptors());
            long start = System.currentTimeMillis();
            RequestStats stats = new RequestStats();
            stats.requestStart = start;
            stats.appLevelRequestStart = start;
            stats.download = method.isAnnotationPresent(Streaming.class);
            TTNetCallbacks.MonitorCallback<RequestStats> monitor = TTNetInit.getMonitorCallback();
            try {
                Response raw = new RealChain(chainList, 0, request).proceed(request);
                long end = System.currentTimeMillis();
                stats.requestEnd = end;
                stats.totalTime = end - start;
                if (monitor != null) {
                    if (raw.getStatus() >= 200 && raw.getStatus() < 400) {
                        monitor.monitorApiOk(start, end, raw.getUrl(), "api", stats);
                    } else {
                        monitor.monitorApiError(start, end, raw.getUrl(), "api", stats,
                                new com.bytedance.ttnet.HttpResponseException(raw.getStatus(), raw.getReason()));
                    }
                }
                return new HttpResponse<>(raw, convert(raw));
            } catch (Exception e) {
                if (monitor != null) {
                    long end = System.currentTimeMillis();
                    stats.requestEnd = end;
                    monitor.monitorApiError(start, end, request.getUrl(), "api", stats, e);
                }
                throw e;
            }
        }

        @Override
        public void enqueue(ResponseCallback<T> callback) {
            new Thread(() -> {
                HttpResponse<T> response;
                try {
                    response = execute();
                } catch (Throwable t) {
                    callback.onFailure(this, t);
                    return;
                }
                callback.onResponse(this, response);
            }, "SsCall").start();
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call call = current;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @SuppressWarnings("unchecked")
        private T convert(Response raw) throws IOException {
            Type type = method.getGenericReturnType();
            Type bodyType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
            TypedInput body = raw.getBody();
            if (bodyType instanceof Class && TypedInput.class.isAssignableFrom((Class<?>) bodyType)) {
                return (T) body;
            }
            byte[] bytes = readAll(body);
            if (bodyType == byte[].class) {
                return (T) bytes;
            }
            return (T) new String(bytes, StandardCharsets.UTF_8);
        }

        private static byte[] readAll(TypedInput body) throws IOException {
            if (body instanceof TypedByteArray) {
                return ((TypedByteArray) body).getBytes();
            }
            try (java.io.InputStream in = body.in()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }

        @SuppressWarnings("unchecked")
        private Request buildRequest() {
            HttpPost post = method.getAnnotation(HttpPost.class);
            HttpGet get = method.getAnnotation(HttpGet.class);
            String httpMethod = post != null ? "POST" : "GET";
            String url = post != null ? post.value() : get != null ? get.value() : null;
            boolean commonParams = true;
            List<Header> headers = new ArrayList<>();
            Headers fixed = method.getAnnotation(Headers.class);
            if (fixed != null) {
                for (String line : fixed.value()) {
                    int colon = line.indexOf(':');
                    headers.add(new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            }
            RequestBody body = null;
            FormBody.Builder form = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormBody.Builder() : null;
            MultipartBody.Builder multipart = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                for (Annotation a : annotations[i]) {
                    if (a instanceof Url) {
                        url = (String) arg;
                    } else if (a instanceof HeaderList && arg != null) {
                        headers.addAll((List<Header>) arg);
                    } else if (a instanceof HeaderMap && arg != null) {
                        for (Map.Entry<String, String> e : ((Map<String, String>) arg).entrySet()) {
                            headers.add(new Header(e.getKey(), e.getValue()));
                        }
                    } else if (a instanceof FieldMap && arg != null) {
                        if (form == null) {
                            form = new FormBody.Builder();
                        }
                        for (Map.Entry<String, ?> e : ((Map<String, ?>) arg).entrySet()) {
                            if (((FieldMap) a).encode()) {
                                form.add(e.getKey(), String.valueOf(e.getValue()));
                            } else {
                                form.addEncoded(e.getKey(), String.valueOf(e.getValue()));
                            }
                        }
                    } else if (a instanceof PartMap && arg != null) {
                        multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        for (Map.Entry<String, ?> e : ((Map<String, ?>) arg).entrySet()) {
                            multipart.addFormDataPart(e.getKey(), null, toBody(e.getValue()));
                        }
                    } else if (a instanceof Body) {
                        body = toBody(arg);
                    } else if (a instanceof AddCommonParam) {
                        commonParams = Boolean.TRUE.equals(arg);
                    }
                }
            }
            if (form != null && body == null) {
                body = form.build();
            }
            if (multipart != null && body == null) {
                body = multipart.build();
            }
            if ("POST".equals(httpMethod) && body == null) {
                body = RequestBody.create(null, new byte[0]);
            }
            url = retrofit.resolve(url);
            TTNetCallbacks.ParamsCallback<RequestStats> params = TTNetInit.getParamsCallback();
            if (commonParams && params != null) {
                url = params.addCommonParams(url, true);
            }
            return new Request(httpMethod, url, headers, body);
        }

        private static RequestBody toBody(Object arg) {
            if (arg == null) {
                return RequestBody.create(null, new byte[0]);
            }
            if (arg instanceof RequestBody) {
                return (RequestBody) arg;
            }
            if (arg instanceof TypedOutput) {
                TypedOutput out = (TypedOutput) arg;
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return out.mimeType() == null ? null : MediaType.parse(out.mimeType());
                    }

                    @Override
                    public long contentLength() {
                        return out.length();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        out.writeTo(sink.outputStream());
                    }
                };
            }
            if (arg instanceof byte[]) {
                return RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) arg);
            }
            return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), String.valueOf(arg));
        }

        private final class RealChain implements Interceptor.Chain {
            private final List<Interceptor> interceptors;
            private final int index;
            private final Request request;

            RealChain(List<Interceptor> interceptors, int index, Request request) {
                this.interceptors = interceptors;
                this.index = index;
                this.request = request;
            }

            @Override
            public Request request() {
                return request;
            }

            @Override
            public Response proceed(Request request) throws Exception {
                if (index < interceptors.size()) {
                    return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
                }
                return send(request);
            }
        }

        private Response send(Request request) throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            for (Header header : request.getHeaders()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            builder.method(request.getMethod(), request.getRequestBody());
            okhttp3.Call call = OK_HTTP.newCall(builder.build());
            current = call;
            okhttp3.Response response = call.execute();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            ResponseBody responseBody = response.body();
            String mime = responseBody != null && responseBody.contentType() != null
                    ? responseBody.contentType().toString() : null;
            TypedInput body;
            if (responseBody == null) {
                body = new TypedByteArray(mime, new byte[0]);
            } else if (method.isAnnotationPresent(Streaming.class)) {
                body = new TypedInputStream(mime, responseBody.contentLength(), responseBody.byteStream());
            } else {
                body = new TypedByteArray(mime, responseBody.bytes());
            }
            return new Response(response.request().url().toString(), response.code(), response.message(),
                    headers, body);
        }
    }
}
