package webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Stand-in for the vendor web-view hardening hook (outside): removes the framework's known
 * script-reachable objects and blocks file-URL cross access before a client is set.
 */
public final class WebViewSecurity {
    private WebViewSecurity() {
    }

    public static void secure(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }
}
