package com.ss.android.bytedcert.adapter.network;

import N6.b_2;
import N6.c_2;

import O9.C_2;

import urls.UrlConfig;

import R9.E_2;
import R9.G_2;
import R9.f_2;
import R9.h_2;
import R9.l_2;
import R9.t_2;

import U9.g_2;
import U9.i_2;
import U9.j_2;

import util.Logger;

import Xb.d;

import android.util.Pair;

import com.bytedance.retrofit2.Call;

import java.io.BufferedInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import l6.n_2;

public class GeckoNetImpl implements b_2 {
    public final GeckoNetApi api;
    public final String host = "cdn.example";
    public String logTag = "GeckoNetImpl";

    public GeckoNetImpl() {
        // Scheme and host are joined with nothing between them, so any separator must already be
        // part of one of them.
        api = (GeckoNetApi) d.g(UrlConfig.getScheme() + UrlConfig.getHost(), GeckoNetApi.class);
    }

    /**
     * A repeated name keeps its last value; when the check below is true, the map comes back
     * empty.
     */
    public final Map toMap(List<Q9.b_2> headers) {
        HashMap map = new HashMap();
        if (!com.bytedance.common.utility.collection.b_2.a(headers)) {
            for (Q9.b_2 header : headers) {
                map.put(header.a(), header.b());
            }
        }
        return map;
    }

    public c_2 doGet(String url) throws Exception {
        // Only the second element of the returned pair is used, as both the request path and the
        // log text.
        Pair<String, String> urlAndParams = n_2.j(url, new LinkedHashMap());
        C_2<String> response = api.doGet(urlAndParams.second).execute();
        // Logged only after execute returns, so a request that throws leaves no log line.
        Logger.log(logTag, "do get " + urlAndParams.second);
        return new c_2(toMap(response.d()), response.a(), response.b(), response.g().e());
    }

    /**
     * Parameters go into a HashMap, so their order is lost and a repeated name keeps its last
     * value.
     */
    public c_2 doPost(String url, List<Pair<String, String>> paramsList) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (!com.bytedance.common.utility.collection.b_2.a(paramsList)) {
            for (Pair<String, String> p : paramsList) {
                map.put(p.first, p.second);
            }
        }
        // Logged before execute, unlike the GET path, so failed posts still appear in the log.
        Logger.log(logTag, "do post " + url);
        C_2<String> response = api.doPost(url, map).execute();
        return new c_2(toMap(response.d()), response.a(), response.b(), response.g().e());
    }

    public void downloadFile(String url, long fileSize, y6.a_2 callback) throws Exception {
        int code = 0;
        Exception e = null;

        BufferedInputStream inputStream = null;
        // Any exception in this block, including one raised while reading, ends in the
        // RuntimeException below.
        try {
            Logger.log(logTag, "downloadFile " + url);
            C_2<i_2> response = api.downloadFile(url, null).execute();
            code = response.b();
            inputStream = new BufferedInputStream(response.a().d());
            byte[] data = new byte[2048];
            // 读到任何数据都会使下载失败
            if (inputStream.read(data, 0, data.length) != -1) {
                throw new NullPointerException();
            }
        } catch (Exception err) {
            e = err;
        } finally {
            // Closes the stream on every path, before the rethrow below.
            S6.b_2.b(inputStream);
        }
        // 下载失败
        if (e != null) {
            // The HTTP code is the one read before the failure; it stays 0 if execute itself
            // threw.
            throw new RuntimeException("downloadFile failed, code: " + code + ", url:" + url + ", caused by:" + e.getMessage(), e);
        }
    }

    public c_2 doPost(String url, String jsonString) throws Exception {
        // The body is always UTF-8; a null jsonString throws before any request is made.
        g_2 body = new g_2("application/json", jsonString.getBytes(Charset.forName("UTF-8")));
        Pair<String, String> urlAndParams = n_2.j(url, new LinkedHashMap<>());
        C_2<String> response = api.postBody(urlAndParams.second, body).execute();
        Logger.log(logTag, "do post 2" + urlAndParams.second);
        return new c_2(toMap(response.d()), response.a(), response.b(), response.g().e());
    }

    public interface GeckoNetApi {
        @h_2
        Call<String> doGet(@G_2 String url);

        @R9.g_2
        @t_2
        Call<String> doPost(@G_2 String url, @f_2 Map<String, String> params);

        @t_2
        Call<String> postBody(@G_2 String url, @R9.b_2 j_2 jsonBody);

        @E_2
        @h_2
        Call<i_2> downloadFile(@G_2 String url, @l_2 List<Q9.b_2> headerList);
    }
}
