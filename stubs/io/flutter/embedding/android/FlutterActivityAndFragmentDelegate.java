package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for the Flutter embedding's FlutterActivityAndFragmentDelegate: remembers the activity
 * it currently serves.
 */
public class FlutterActivityAndFragmentDelegate {
    private Activity host;

    FlutterActivityAndFragmentDelegate(Activity host) {
        this.host = host;
    }

    void onAttach(Activity activity) {
        host = activity;
    }

    public Activity getActivity() {
        return host;
    }
}
