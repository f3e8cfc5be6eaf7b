package turing;

import com.bytedance.writer_assistant_flutter.R;

/** Stand-in for the verification SDK's web page view ids, as resources of this app. */
public final class TuringViewIds {
    public static final int loadingView = R.id.loadingView;
    public static final int statusView = R.id.statusView;
    public static final int titleView = R.id.titleView;
    public static final int webView = R.id.webView;

    private TuringViewIds() {
    }
}
