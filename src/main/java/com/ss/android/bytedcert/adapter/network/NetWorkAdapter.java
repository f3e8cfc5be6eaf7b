package com.ss.android.bytedcert.adapter.network;

import certapi.INetworkAdapter;

import Sb.e_2;

import http.HttpHelper;

import a6.c_2;
import a6.d;

import android.util.Pair;

import java.util.Map;

/**
 * 网络Adapter
 */
public class NetWorkAdapter implements INetworkAdapter {
    /**
     * The checks run in order, so a throwable of both types maps to 105; 0 means neither type
     * matched.
     */
    @Override
    public int checkResponseException(Throwable throwable) {
        if (throwable instanceof c_2) {
            return 105;
        }
        if (throwable instanceof d) {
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

    /**
     * There is no configs parameter, so the timeout keys read by buildConfig never apply to
     * uploads.
     */
    @Override
    public String executePostFile(String url, Map<String, String> headers, Map<String, String> params,
                                  Map<String, Pair<String, byte[]>> fileDatas) throws Exception {
        return HttpHelper.postFile(-1, url, headers, params, fileDatas);
    }

    /**
     * c_2 is tested first; any other throwable yields 0.
     */
    public int getExceptionStatusCode(Throwable throwable) {
        if (throwable instanceof c_2) {
            return ((c_2) throwable).b();
        }
        if (throwable instanceof Y5.c_2) {
            return ((Y5.c_2) throwable).e();
        }
        return 0;
    }

    /**
     * With a null map or a missing key, that field keeps whatever value the e_2 constructor set.
     */
    public final e_2 buildConfig(Map<String, Object> configs) {
        e_2 config = new e_2();
        if (configs != null) {
            if (configs.containsKey("timeout_connect")) {
                // Values must be boxed Long; an Integer here throws ClassCastException.
                config.c = (Long) configs.get("timeout_connect");
            }
            if (configs.containsKey("timeout_read")) {
                config.d = (Long) configs.get("timeout_read");
            }
            if (configs.containsKey("timeout_write")) {
                config.e = (Long) configs.get("timeout_write");
            }
        }
        return config;
    }
}
