/*
 * Adapts the SDK's network interface to HttpHelper. GET, form POST and JSON POST pass their
 * arguments straight through and turn the optional configs map into a RequestConfig. File upload
 * goes directly to HttpHelper.postFile with -1 as its first argument and builds no config.
 * Exceptions map to codes in two ways: checkResponseException returns a fixed code for each
 * exception type, while getExceptionStatusCode returns the HTTP status an HttpResponseException
 * carries.
 */
package com.ss.android.bytedcert.adapter.network;

import certapi.INetworkAdapter;

import com.bytedance.ttnet.HttpResponseException;

import http.HttpHelper;
import http.RequestConfig;

import java.net.UnknownHostException;

import android.util.Pair;

import java.util.Map;

/**
 * 网络Adapter
 */
public class NetWorkAdapter implements INetworkAdapter {
    /**
     * HttpResponseException maps to 105 and UnknownHostException maps to -106. Anything else maps
     * to 0, including null, because instanceof is false for null.
     */
    @Override
    public int checkResponseException(Throwable throwable) {
        if (throwable instanceof HttpResponseException) {
            return 105;
        }
        if (throwable instanceof UnknownHostException) {
            return -106;
        }
        return 0;
    }

    @Override
    public String executeGet(String url, Map<String, String> headers, Map<String, String> params, Map<String, Object> configs) throws Exception {
        return HttpHelper.get(url, headers, params, buildConfig(configs));
    }

    @Override
    public String executePost(String url, Map<String, String> headers, Map<String, String> params, Map<String, Object> configs) throws Exception {
        return HttpHelper.post(url, headers, params, buildConfig(configs));
    }

    @Override
    public String executePost(String url, Map<String, String> headers, String jsonString, Map<String, Object> configs) throws Exception {
        return HttpHelper.postBody(url, headers, jsonString, buildConfig(configs));
    }

    @Override
    public String executePostFile(String url, Map<String, String> headers, Map<String, String> params,
                                  Map<String, Pair<String, byte[]>> fileDatas) throws Exception {
        // This overload has no configs parameter, so the upload gets none of the timeouts that
        // buildConfig would set.
        return HttpHelper.postFile(-1, url, headers, params, fileDatas);
    }

    /**
     * HttpResponseException is tested first; any other throwable yields 0.
     */
    public int getExceptionStatusCode(Throwable throwable) {
        if (throwable instanceof HttpResponseException) {
            return ((HttpResponseException) throwable).getStatusCode();
        }
        if (throwable instanceof HttpResponseException) {
            return ((HttpResponseException) throwable).getStatusCode();
        }
        return 0;
    }

    /**
     * With a null map or a missing key, that field keeps whatever value the RequestConfig constructor set.
     */
    public final RequestConfig buildConfig(Map<String, Object> configs) {
        // Each value must be a boxed Long. An Integer such as 5000 stored under timeout_read fails
        // the cast with ClassCastException.
        RequestConfig config = new RequestConfig();
        if (configs != null) {
            if (configs.containsKey("timeout_connect")) {
                config.connectTimeout = (Long) configs.get("timeout_connect");
            }
            if (configs.containsKey("timeout_read")) {
                config.readTimeout = (Long) configs.get("timeout_read");
            }
            if (configs.containsKey("timeout_write")) {
                config.writeTimeout = (Long) configs.get("timeout_write");
            }
        }
        return config;
    }
}
