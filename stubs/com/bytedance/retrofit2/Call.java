package com.bytedance.retrofit2;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public interface Call<T> {
    SsResponse<T> execute() throws Exception;

    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
