/*
 * Implements the resource-fetching network interface on top of a Retrofit-style service that the
 * constructor builds once against the configured scheme and host. GET and JSON POST first run the
 * URL through UrlUtils.parseUrl and send its second element, while form POST and downloads use the
 * URL as given. Each request runs synchronously through execute(). The non-streaming calls copy
 * the headers, body, status code and reason phrase into a Response. Downloads instead stream the
 * body into the caller's OutputStream.
 */
package com.ss.android.bytedcert.adapter.network;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.baselib.network.http.util.IoUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.geckox.net.INetWork;
import com.bytedance.geckox.net.Response;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.HttpResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HttpGet;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import urls.UrlConfig;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeckoNetImpl implements INetWork {
    public final GeckoNetApi api;
    public final String host = "cdn.example";
    public String logTag = "GeckoNetImpl";

    public GeckoNetImpl() {
        // The base URL is the UrlConfig scheme joined to its host, and every request in this class
        // goes through this one api instance.
        api = (GeckoNetApi) ServiceClientBuilder.createService(UrlConfig.getScheme() + UrlConfig.getHost(), GeckoNetApi.class);
    }

    /**
     * Flattens the header list into name-to-value pairs, and an empty list gives an empty map.
     * When a header name repeats, HashMap.put overwrites it, so only the last value is kept.
     */
    public final Map toMap(List<Header> headers) {
        HashMap map = new HashMap();
        if (!CollectionUtils.isEmpty(headers)) {
            for (Header header : headers) {
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }

    public Response doGet(String url) throws Exception {
        Pair<String, String> urlAndParams = UrlUtils.parseUrl(url, new LinkedHashMap());
        // execute() blocks the calling thread until the reply arrives.
        HttpResponse<String> response = api.doGet(urlAndParams.second).execute();
        Logger.log(logTag, "do get " + urlAndParams.second);
        // getReason() on the raw response supplies the reason phrase that goes with the numeric
        // code.
        return new Response(toMap(response.headers()), response.body(), response.code(), response.raw().getReason());
    }

    public Response doPost(String url, List<Pair<String, String>> paramsList) throws Exception {
        // The pairs are copied into a map for form encoding, so a key that appears twice keeps
        // only its later value, e.g. (a,1),(a,2) sends a=2.
        Map<String, String> map = new HashMap<>();
        if (!CollectionUtils.isEmpty(paramsList)) {
            for (Pair<String, String> p : paramsList) {
                map.put(p.first, p.second);
            }
        }
        Logger.log(logTag, "do post " + url);
        HttpResponse<String> response = api.doPost(url, map).execute();
        return new Response(toMap(response.headers()), response.body(), response.code(), response.raw().getReason());
    }

    /**
     * Copies the body to callback in chunks of up to 2048 bytes. Any failure, including a null
     * body, is held until the input stream is closed and is then rethrown as a RuntimeException.
     * That exception carries the last status code seen, which is 0 if execute() itself threw.
     */
    public void downloadFile(String url, long fileSize, OutputStream callback) throws Exception {
        int code = 0;
        Exception e = null;

        BufferedInputStream inputStream = null;
        try {
            Logger.log(logTag, "downloadFile " + url);
            HttpResponse<TypedInput> response = api.downloadFile(url, null).execute();
            code = response.code();
            inputStream = new BufferedInputStream(response.body().in());
            byte[] data = new byte[2048];
            int count;
            // read returns -1 at end of stream, and only the count bytes actually read are
            // written.
            while ((count = inputStream.read(data, 0, data.length)) != -1) {
                callback.write(data, 0, count);
            }
        } catch (Exception err) {
            e = err;
        } finally {
            // Only the input stream is closed here. The callback stream stays open, so the caller
            // keeps ownership of it.
            IoUtils.closeQuietly(inputStream);
        }
        // 下载失败
        if (e != null) {
            throw new RuntimeException("downloadFile failed, code: " + code + ", url:" + url + ", caused by:" + e.getMessage(), e);
        }
    }

    public Response doPost(String url, String jsonString) throws Exception {
        // The JSON text is encoded as UTF-8 bytes and labelled application/json, so the server
        // receives it as a raw body rather than as form fields.
        TypedByteArray body = new TypedByteArray("application/json", jsonString.getBytes(Charset.forName("UTF-8")));
        Pair<String, String> urlAndParams = UrlUtils.parseUrl(url, new LinkedHashMap<>());
        HttpResponse<String> response = api.postBody(urlAndParams.second, body).execute();
        Logger.log(logTag, "do post 2" + urlAndParams.second);
        return new Response(toMap(response.headers()), response.body(), response.code(), response.raw().getReason());
    }

    public interface GeckoNetApi {
        @HttpGet
        Call<String> doGet(@Url String url);

        @FormUrlEncoded
        @HttpPost
        Call<String> doPost(@Url String url, @FieldMap Map<String, String> params);

        @HttpPost
        Call<String> postBody(@Url String url, @Body TypedOutput jsonBody);

        @Streaming
        @HttpGet
        Call<TypedInput> downloadFile(@Url String url, @HeaderList List<Header> headerList);
    }
}
