package io.flutter.embedding.engine.mutatorsstack;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Flutter embedding's FlutterMutatorView (a platform view's wrapper).
 */
public class FlutterMutatorView extends FrameLayout {
    public FlutterMutatorView(Context context) {
        super(context);
    }
}
