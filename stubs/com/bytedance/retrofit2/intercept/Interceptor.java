package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public interface Interceptor {
    Response intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        Response proceed(Request request) throws Exception;
    }
}
