package com.bytedance.bdturing.comonui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.writer_assistant_flutter.R;

import turing.TuringViewIds;

/**
 * Stand-in for the verification SDK's web page screen (outside): shows the "url" extra with a
 * title bar and a loading view that hides when the page has loaded.
 */
public class CommonWebActivity extends Activity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_cert);
        WebView webView = findViewById(TuringViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        final View loading = findViewById(TuringViewIds.loadingView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
