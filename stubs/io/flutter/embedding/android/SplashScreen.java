package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Flutter embedding's SplashScreen.
 */
public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);
}
