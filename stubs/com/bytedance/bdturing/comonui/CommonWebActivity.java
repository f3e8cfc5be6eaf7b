package com.bytedance.bdturing.comonui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.writer_assistant_flutter.R;

import turing.TuringService;
import turing.TuringViewIds;

/**
 * Stand-in for the verification SDK's web page screen (outside): shows the "url" extra with a
 * title bar and a loading view that hides when the page has loaded. A verify page answers through
 * its script, turing.onResult(code, dataJson) with code 0 for success: the screen hands the answer
 * to TuringService and finishes with it (RESULT_OK, or RESULT_CANCELED; extras "code", "data").
 * Closed without an answer, it answers -1.
 */
public class CommonWebActivity extends Activity {
    private boolean answered;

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
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onResult(final int code, final String data) {
                runOnUiThread(() -> answer(code, data));
            }
        }, "turing");
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            answer(-1, null);
        }
        super.onDestroy();
    }

    private void answer(int code, String data) {
        if (answered) {
            return;
        }
        answered = true;
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("code", code).putExtra("data", data));
        TuringService.getInstance().onPageResult(code, data);
        finish();
    }
}
