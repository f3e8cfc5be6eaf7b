/*
 * Contract for posting a byte body to a URL and returning the response text.
 */
package com.bytedance.flutter.vessel.dynamic.network;

import androidx.annotation.NonNull;

public interface IDynamicHttpClient {

    String executePost(int timeout, @NonNull String url, @NonNull byte[] body, @NonNull String contentType) throws Exception;
}
