package webviewmonitor;

import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for the WebView monitor SDK's event logger (package name as the callers import it): the
 * monitor service is not rebuilt, so events are logged.
 */
public final class WebViewEventLogger {
    private WebViewEventLogger() {
    }

    public static void log(String event, WebView webView) {
        Log.i("WebViewMonitor", event + " " + (webView == null ? "null" : webView.getUrl()));
    }
}
