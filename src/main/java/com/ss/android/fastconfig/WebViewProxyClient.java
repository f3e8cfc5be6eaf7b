package com.ss.android.fastconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps http(s) pages in the lab's web view and hands other schemes to the system. */
class WebViewProxyClient extends WebViewClient {
    private final Activity activity;

    WebViewProxyClient(Activity activity) {
        this.activity = activity;
    }

    Activity activity() {
        return activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        Activity host = activity();
        if (host != null) {
            try {
                host.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
                // no app for this scheme
            }
        }
        return true;
    }
}
