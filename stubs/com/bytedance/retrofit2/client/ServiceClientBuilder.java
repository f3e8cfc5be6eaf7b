// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Builds service clients: build(host, ...).create(Service.class) turns the annotated methods into Calls. */
public final class ServiceClientBuilder {
    private static final List<Interceptor> GLOBAL_INTERCEPTORS = new CopyOnWriteArrayList<>();

    private ServiceClientBuilder() {
    }

    /** Interceptors run for every client, after the client's own. */
    public static void addInterceptor(Interceptor interceptor) {
        GLOBAL_INTERCEPTORS.add(interceptor);
    }

    public static void removeInterceptor(Interceptor interceptor) {
        GLOBAL_INTERCEPTORS.remove(interceptor);
    }

    public static List<Interceptor> getInterceptors() {
        return GLOBAL_INTERCEPTORS;
    }

    /** The two trailing arguments (converter and call adapter factories) take null for the defaults. */
    public static Retrofit build(String host, List<? extends Interceptor> interceptors,
                                 Object converterFactory, Object callAdapterFactory) {
        return new Retrofit(host, interceptors);
    }

    /** A service whose relative paths resolve against the scheme and host of url. */
    public static <T> T createService(String url, Class<T> service) {
        return build(url, null, null, null).create(service);
    }
}
