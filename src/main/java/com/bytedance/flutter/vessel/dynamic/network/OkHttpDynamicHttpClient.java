package com.bytedance.flutter.vessel.dynamic.network;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The default HTTP client of the dynamic pipeline, on okhttp: POSTs the body and answers the
 * response text, or null when the status is not 2xx or the body is longer than maxLength.
 */
public class OkHttpDynamicHttpClient implements IDynamicHttpClient {
    private static final String TAG = "vessel-" + OkHttpDynamicHttpClient.class.getSimpleName();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public String executePost(int maxLength, @NonNull String url, @NonNull byte[] body, @NonNull String mediaType) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .post(RequestBody.create(MediaType.parse(mediaType), body))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            DynamicLogger.d(TAG, "executePost: " + response.code());
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null || responseBody.contentLength() > maxLength) {
                return null;
            }
            String text = responseBody.string();
            return text.length() > maxLength ? null : text;
        }
    }
}
