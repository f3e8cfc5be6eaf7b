package com.bytedance.flutter.vessel.dynamic.network;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.retrofit2.a.ag;
import com.bytedance.retrofit2.a.n;
import com.bytedance.retrofit2.a.o;
import com.bytedance.retrofit2.a.t;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.c.d_2;
import com.bytedance.retrofit2.c.g_2;
import com.bytedance.retrofit2.u;
import com.bytedance.ttnet.g.c_2;

public class DefaultDynamicHttpClient implements IDynamicHttpClient {

    private static final String TAG = "vessel-" + DefaultDynamicHttpClient.class.getSimpleName();

    public interface PluginRequestApi {
        @n(a = {"Accept: application/json"})
        @t
        b_2<String> post(@ag String url,
                         @com.bytedance.retrofit2.a.b_2 g_2 body, @o int timeout);
    }

    /**
     * Returns null whenever response.d() is false. The caller treats null like an empty body and
     * moves to its next attempt. Exceptions from execute propagate and end the caller's retries.
     */
    @Override
    public String executePost(int timeout, @NonNull String url, @NonNull byte[] body, @NonNull String mediaType) throws Exception {
        PluginRequestApi service = c_2.a(url, PluginRequestApi.class);
        b_2<String> call = service.post(url, new d_2(mediaType, body), timeout);
        u<String> response = call.execute();
        DynamicLogger.d(TAG, "executePost: " + response.a().a());
        if (response.d()) {
            return response.e();
        }
        return null;
    }
}
