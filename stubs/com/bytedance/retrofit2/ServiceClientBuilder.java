package com.bytedance.retrofit2;

import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public final class ServiceClientBuilder {
    private static final List<Interceptor> globalInterceptors = new CopyOnWriteArrayList<>();

    private ServiceClientBuilder() {
    }

    /** Adds an interceptor that every client built here runs before its own. */
    public static void addInterceptor(Interceptor interceptor) {
        globalInterceptors.add(interceptor);
    }

    public static void removeInterceptor(Interceptor interceptor) {
        globalInterceptors.remove(interceptor);
    }

    static List<Interceptor> globalInterceptors() {
        return globalInterceptors;
    }

    /** A client for the host; converter and call-adapter factories are not used by this client. */
    public static Retrofit build(String host, List<? extends Interceptor> interceptors,
                                 Object converterFactory, Object callAdapterFactory) {
        return new Retrofit(host, interceptors == null ? new ArrayList<>() : interceptors);
    }

    /** A service for the scheme and host of url. */
    public static <T> T createService(String url, Class<T> service) {
        return build(url, null, null, null).create(service);
    }
}
