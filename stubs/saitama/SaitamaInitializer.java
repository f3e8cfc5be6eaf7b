package saitama;

import android.content.Context;

/**
 * Plain stand-in for the debug test tool's initializer (outside): keeps the application that
 * started the tool; the tool's lab pages open through {@link LabActivity}.
 */
public final class SaitamaInitializer {
    private static volatile Context context;

    private SaitamaInitializer() {
    }

    public static void init(Context context) {
        SaitamaInitializer.context = context.getApplicationContext();
    }

    /** Whether the tool was started. */
    public static boolean isInitialized() {
        return context != null;
    }
}
