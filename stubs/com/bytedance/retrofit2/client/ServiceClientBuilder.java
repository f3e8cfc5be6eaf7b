// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.HttpResponse;
import com.bytedance.retrofit2.ResponseCallback;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/** Builds service clients: create(Service.class) turns the annotated methods into Calls. */
public final class ServiceClientBuilder {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "retrofit-call");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<Interceptor> GLOBAL_INTERCEPTORS = Collections.synchronizedList(new ArrayList<>());

    private final String host;
    private final List<Interceptor> interceptors;

    private ServiceClientBuilder(String host, List<? extends Interceptor> interceptors) {
        this.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        this.interceptors = interceptors != null ? new ArrayList<>(interceptors) : new ArrayList<>();
    }

    /** Interceptors run for every client, after the client's own. */
    public static void addInterceptor(Interceptor interceptor) {
        GLOBAL_INTERCEPTORS.add(interceptor);
    }

    /** The two trailing arguments (converter and call adapter factories) take null for the defaults. */
    public static ServiceClientBuilder build(String host, List<? extends Interceptor> interceptors, Object converterFactory, Object callAdapterFactory) {
        return new ServiceClientBuilder(host, interceptors);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return new HttpCall(toRequest(method, args));
        });
    }

    private Request toRequest(Method method, Object[] args) {
        HttpPost post = method.getAnnotation(HttpPost.class);
        if (post == null) {
            throw new IllegalArgumentException("no HTTP method annotation on " + method.getName());
        }
        okhttp3.RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Body) {
                    body = (okhttp3.RequestBody) args[i];
                }
            }
        }
        String path = post.value().startsWith("/") ? post.value() : "/" + post.value();
        return new Request("POST", host + path, new ArrayList<>(), body);
    }

    private final class HttpCall implements Call<String> {
        private final Request request;

        HttpCall(Request request) {
            this.request = request;
        }

        @Override
        public HttpResponse<String> execute() throws Exception {
            List<Interceptor> chain = new ArrayList<>(interceptors);
            chain.addAll(GLOBAL_INTERCEPTORS);
            Response response = new RealChain(chain, 0, request).proceed(request);
            return new HttpResponse<>(response, response.getBody());
        }

        @Override
        public void enqueue(ResponseCallback<String> callback) {
            EXECUTOR.execute(() -> {
                HttpResponse<String> response;
                try {
                    response = execute();
                } catch (Throwable t) {
                    callback.onFailure(this, t);
                    return;
                }
                callback.onResponse(this, response);
            });
        }
    }

    private static final class RealChain implements Interceptor.Chain {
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
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl())
                    .method(request.getMethod(), request.getRequestBody());
            for (Header header : request.getHeaders()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            try (okhttp3.Response reply = HTTP.newCall(builder.build()).execute()) {
                List<Header> headers = new ArrayList<>();
                for (int i = 0; i < reply.headers().size(); i++) {
                    headers.add(new Header(reply.headers().name(i), reply.headers().value(i)));
                }
                ResponseBody body = reply.body();
                return new Response(reply.code(), headers, body != null ? body.string() : null);
            }
        }
    }
}
