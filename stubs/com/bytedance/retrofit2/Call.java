// Stand-in for the retrofit-like network client of the vendor network SDK (outside, not served):
// sends each request with okhttp3 after running the client interceptors.
package com.bytedance.retrofit2;

/** One request of a service method; execute() blocks, enqueue() answers on a worker thread. */
public interface Call<T> {
    HttpResponse<T> execute() throws Exception;

    void enqueue(ResponseCallback<T> callback);

    void cancel();

    boolean isCanceled();
}
