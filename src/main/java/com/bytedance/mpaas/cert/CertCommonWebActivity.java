/*
 * Web page screen built on CommonWebActivity and used for certification flows. launch starts it
 * for a result and passes the URL and title as extras. onCreate shows the loading and status
 * views, sets the trimmed title, and installs a WebChromeClient that records when the page
 * finishes loading. onStop goes through forceRedraw, which runs the base onStop through
 * stopWebBase and then may dispatch a pre-draw pass.
 */
package com.bytedance.mpaas.cert;

import turing.TuringViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.bdturing.comonui.CommonWebActivity;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public final class CertCommonWebActivity extends CommonWebActivity {
    /**
     * 是否加载完成
     */
    public boolean pageLoaded;

    /**
     * The caller gets requestCode back in its onActivityResult when this screen finishes.
     */
    public static void launch(final Activity activity, int requestCode, String title, String url) {
        Intent intent = new Intent(activity, CertCommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View webLoadingImg = findViewById(TuringViewIds.loadingView);
        final TextView mTitleTv = findViewById(TuringViewIds.titleView);
        WebView mWebview = findViewById(TuringViewIds.webView);

        // Starts as true if the base class has already loaded the page to 100 percent progress.
        pageLoaded = mWebview.getProgress() == 100;
        webLoadingImg.setVisibility(View.VISIBLE);
        findViewById(TuringViewIds.statusView).setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        // A missing extra becomes an empty title, so trim() has a non-null value to work on.
        if (title == null) {
            title = "";
        }
        mTitleTv.setText(title.trim());

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    pageLoaded = true;
                } else if (pageLoaded) {
                    mTitleTv.setText("");
                }
            }
        };
        mWebview.setWebChromeClient(webChromeClient);
    }

    // Stops the page, then forces a pre-draw pass to avoid an enter-transition crash
    @Override
    public void onStop() {
        forceRedraw(this);
    }

    public void stopWebBase() {
        // Lets the static forceRedraw reach CommonWebActivity's onStop, which this class
        // overrides.
        super.onStop();
    }

    public static void forceRedraw(CertCommonWebActivity activity) {
        activity.stopWebBase();
        // The pre-draw pass runs only when the optimizer holds a context, and anything thrown
        // during it is swallowed.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver()
                        .dispatchOnPreDraw();
            } catch (Throwable throwable) {
            }
        }
    }
}
