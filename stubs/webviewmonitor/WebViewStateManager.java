package webviewmonitor;

/**
 * Stand-in for the WebView monitor SDK's visibility state: counts the times a WebView was hidden.
 */
public final class WebViewStateManager {
    private static final WebViewStateManager INSTANCE = new WebViewStateManager();
    private int hiddenCount;

    public static WebViewStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onHidden() {
        hiddenCount++;
    }

    public synchronized int getHiddenCount() {
        return hiddenCount;
    }
}
