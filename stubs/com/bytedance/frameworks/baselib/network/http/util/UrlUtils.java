package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.util.Pair;

import java.util.Map;

/** Stand-in for the network stack's URL helper. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Splits a URL into (scheme and host, path with query); the query's parameters are also put
     * into params.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String base = uri.getScheme() + "://" + uri.getEncodedAuthority();
        return new Pair<>(base, url.substring(Math.min(base.length(), url.length())));
    }
}
