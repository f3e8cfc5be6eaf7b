/*
 * Declares the GET and POST request shapes that ServiceFactory turns into a client inside
 * TTNetHttpClient. Each takes a full URL and a header list built by the caller, and returns a call
 * whose body executeRequest reads as an InputBody stream.
 */
package com.bytedance.mobsec.matrix.net;

import com.bytedance.http.Call;
import com.bytedance.http.annotation.Body;
import com.bytedance.http.annotation.GET;
import com.bytedance.http.annotation.HeaderList;
import com.bytedance.http.annotation.POST;
import com.bytedance.http.annotation.Streaming;
import com.bytedance.http.annotation.Url;
import com.bytedance.http.body.ByteArrayBody;
import com.bytedance.http.body.InputBody;
import com.bytedance.http.client.Header;

import java.util.List;

public interface TTNetHttpClient$TTNetInterface {
    @Streaming
    @GET
    Call<InputBody> get(@Url String url, @HeaderList List<Header> headers);

    /**
     * The POST body is a ByteArrayBody that executeRequest builds from the request bytes and a
     * type string returned by Bridge.call.
     */
    @Streaming
    @POST
    Call<InputBody> post(@Url String url, @HeaderList List<Header> headers, @Body ByteArrayBody body);
}
