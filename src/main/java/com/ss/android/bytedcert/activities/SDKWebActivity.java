/*
 * Hosts a themed WebView page for the SDK. onCreate reads the web_url extra and calls loadWebPage,
 * which configures the WebView once, prefers a session override URL, wires a WebViewHelper and a
 * page client, and loads the page. The helper receives page-finished events, activity results and,
 * when handlesBack is set, the back key. onDestroy records the helper's outcome in SdkSession and
 * tears down both the helper and the WebView.
 */
package com.ss.android.bytedcert.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import session.SdkSession;

import com.bytedance.common.utility.Logger;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import utils.ScreenUtils;

import res.IdRes;
import res.LayoutRes;

import webview.WebViewSecurity;

import org.json.JSONObject;

import theme.ThemeConfig;

import web.WebViewHelper;

public class SDKWebActivity extends AppCompatActivity {
    public WebView webView = null;
    public WebViewHelper webController = null;
    public SdkSession session;
    public String webUrl;
    public boolean handlesBack = false;

    /**
     * A null client is set as is, which onDestroy uses to detach the current client. A non-null
     * client is installed only after password saving is turned off and the view has passed through
     * WebViewSecurity.secure.
     */
    public static void setWebViewClientSafely(WebView view, WebViewClient client) {
        Logger.i("WebViewAop", "WebView Proxy setWebViewClient");
        if (client == null) {
            view.setWebViewClient(client);
        } else {
            view.getSettings().setSavePassword(false);
            WebViewSecurity.secure(view);
            view.setWebViewClient(client);
        }
    }

    public void callSuperOnStop() {
        super.onStop();
    }

    /**
     * Follows the same stop sequence as the capture screen: super.onStop through callSuperOnStop,
     * then a pre-draw pass only when EnterTransitionCrashOptimizer has a context, with any
     * Throwable discarded.
     */
    public static void stopAndRedraw(SDKWebActivity activity) {
        activity.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable e) {
            }
        }

    }

    public static WebViewHelper getWebController(SDKWebActivity activity) {
        return activity.webController;
    }

    public final void readWebUrl(Intent intent) {
        this.webUrl = intent.getStringExtra("web_url");
    }


    @SuppressLint({"SetJavaScriptEnabled"})
    public void loadWebPage() {
        // Settings are applied only when the WebView is first found, so repeated calls do not add
        // the theme marker to the user agent twice. The agent gains AppTheme/dark or
        // AppTheme/light.
        if (this.webView == null) {
            this.webView = (WebView) this.findViewById(IdRes.web_view);
            WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setSavePassword(false);
            ThemeConfig themeConfig = SdkSession.getInstance().getThemeConfig();
            String userAgent = settings.getUserAgentString();
            if (themeConfig.isDarkTheme()) {
                settings.setUserAgentString(userAgent + " AppTheme/dark");
            } else {
                settings.setUserAgentString(userAgent + " AppTheme/light");
            }
        }

        String url;
        // A session override URL takes priority over the web_url extra. this.session must be set
        // before this method is called.
        if (this.session.hasOverrideUrl()) {
            url = this.session.getOverrideUrl();
        } else {
            url = this.webUrl;
        }

        // The helper is created once, but prepare runs on every load.
        if (this.webController == null) {
            this.webController = new WebViewHelper(this.webView, this);
        }

        this.webController.prepare();
        // Colour 0 with alpha 0 makes the WebView background transparent, so the page sits on the
        // layout's themed background.
        this.webView.setBackgroundColor(0);
        this.webView.getBackground().setAlpha(0);
        setWebViewClientSafely(this.webView, new WebViewClient() {
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
            }

            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // Each finished page load is reported to the helper.
                SDKWebActivity.getWebController(SDKWebActivity.this).onPageLoaded();
            }
        });
        this.webView.loadUrl(url);
    }


    public void setHandlesBack(boolean handlesBack) {
        this.handlesBack = handlesBack;
    }

    @Override
    public void finish() {
        // The session is notified of the finish before the activity finishes.
        SdkSession.getInstance().onFinish();
        super.finish();
    }

    @Override
    public void onStop() {
        stopAndRedraw(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.webController != null) {
            this.webController.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // With handlesBack set, the back key goes only to the helper (and is ignored if there is
        // none), and the activity is not finished here.
        if (this.handlesBack) {
            if (this.webController != null) {
                this.webController.handleBack();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is finished at once rather than rebuilt.
        if (savedInstanceState != null) {
            this.finish();
        } else {
            SdkSession.getInstance().setInWebPage(true);
            this.setContentView(LayoutRes.activity_web);
            LinearLayout layout = (LinearLayout) this.findViewById(IdRes.web_layout);
            ThemeConfig themeConfig = SdkSession.getInstance().getThemeConfig();
            ScreenUtils.setStatusBarColor(this, themeConfig.getStatusBarColor());
            ScreenUtils.setNavigationBarColor(this, themeConfig.getNavigationBarColor());
            layout.setBackgroundColor(themeConfig.getStatusBarColor());
            this.readWebUrl(this.getIntent());
            this.session = SdkSession.getInstance();
            this.loadWebPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webController != null) {
            // If the helper was not closed, the session receives an empty JSON result and the
            // helper's result data as its last URL before the helper is released.
            if (!this.webController.isClosed()) {
                SdkSession.getInstance().setLastResult(new JSONObject());
                SdkSession.getInstance().setLastUrl(this.webController.getResultData());
            }

            this.webController.release();
            this.webController = null;
        }

        if (this.webView != null) {
            this.webView.setWebChromeClient(null);
            setWebViewClientSafely(this.webView, null);
            ViewParent parent = this.webView.getParent();
            // The WebView is removed from its parent and destroyed only when that parent is a
            // ViewGroup. Errors from destroy are swallowed, and the field is cleared either way.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.webView);

                try {
                    this.webView.destroy();
                } catch (Throwable e) {
                }
            }

            this.webView = null;
        }

    }
}
