package ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import theme.ThemeConfig;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static void applyTheme(Activity activity, ThemeConfig theme) {
        if (theme != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(theme.getStatusBarColor());
            activity.getWindow().setNavigationBarColor(theme.getNavigationBarColor());
        }
    }

    public static void applyStyle(Activity activity, int style) {
        if (style != 0) {
            activity.setTheme(style);
        }
    }

    /** Lays the content out below a status bar that shows dark icons. */
    public static void adjustStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
