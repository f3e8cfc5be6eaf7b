package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for this app's custom engine helper that re-points a delegate at its activity when a
 * shared engine is attached to another container.
 */
public final class FlutterActivityAndFragmentDelegateProxy {
    private FlutterActivityAndFragmentDelegateProxy() {
    }

    public static void onAttach(FlutterActivityAndFragmentDelegate delegate, Activity activity) {
        if (delegate != null) {
            delegate.onAttach(activity);
        }
    }
}
