package theme;

import android.graphics.Color;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Colours of the SDK screens; dark or light. */
public class ThemeConfig {
    private final boolean dark;

    public ThemeConfig(boolean dark) {
        this.dark = dark;
    }

    public int getStatusBarColor() {
        return dark ? Color.parseColor("#161823") : Color.WHITE;
    }

    public int getNavigationBarColor() {
        return getStatusBarColor();
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public boolean isDarkMode() {
        return dark;
    }
}
