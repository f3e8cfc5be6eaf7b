package web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/**
 * Joins an SDK web page to its screen: the page calls window.bytedcert.close(data) to end the
 * step; back keys and activity results are passed to the page's script.
 */
public class WebViewHelper {
    private final WebView webView;
    private final Activity activity;
    private volatile boolean closed;
    private volatile String resultData;

    public WebViewHelper(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void prepare() {
        webView.removeJavascriptInterface("bytedcert");
        webView.addJavascriptInterface(new PageBridge(), "bytedcert");
    }

    public void onPageLoaded() {
        webView.evaluateJavascript("window.onBytedcertReady && window.onBytedcertReady()", null);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        webView.evaluateJavascript("window.onActivityResult && window.onActivityResult(" + requestCode + "," + resultCode + ")", null);
    }

    public void handleBack() {
        webView.evaluateJavascript("window.onBackPressed && window.onBackPressed()", null);
    }

    public boolean isClosed() {
        return closed;
    }

    public String getResultData() {
        return resultData;
    }

    public void release() {
        webView.removeJavascriptInterface("bytedcert");
    }

    /** What the page sees as window.bytedcert. */
    public final class PageBridge {
        @JavascriptInterface
        public void close(String data) {
            activity.runOnUiThread(() -> {
                resultData = data;
                closed = true;
                activity.finish();
            });
        }
    }
}
