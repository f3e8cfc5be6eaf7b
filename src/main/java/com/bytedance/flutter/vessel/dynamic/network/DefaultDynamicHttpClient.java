/*
 * Sends a POST through a retrofit-style client built for each call and returns the response body
 * text only for a successful response.
 */
package com.bytedance.flutter.vessel.dynamic.network;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.HttpResponse;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;

public class DefaultDynamicHttpClient implements IDynamicHttpClient {

    private static final String TAG = "vessel-" + DefaultDynamicHttpClient.class.getSimpleName();

    public interface PluginRequestApi {
        @Headers({"Accept: application/json"})
        @HttpPost
        Call<String> post(@Url String url,
                         @Body TypedOutput body, @MaxLength int timeout);
    }

    /**
     * Returns null whenever the response is not successful. The caller treats null like an empty body and
     * moves to its next attempt. Exceptions from execute propagate and end the caller's retries.
     */
    @Override
    public String executePost(int timeout, @NonNull String url, @NonNull byte[] body, @NonNull String mediaType) throws Exception {
        // A new service is created for every call, with the request URL also used as the builder's
        // base.
        PluginRequestApi service = ServiceClientBuilder.createService(url, PluginRequestApi.class);
        // The int argument is forwarded unchanged as the @MaxLength value; the body bytes are sent
        // with the given media type.
        Call<String> call = service.post(url, new TypedByteArray(mediaType, body), timeout);
        HttpResponse<String> response = call.execute();
        DynamicLogger.d(TAG, "executePost: " + response.raw().getUrl());
        if (response.isSuccessful()) {
            return response.body();
        }
        return null;
    }
}
