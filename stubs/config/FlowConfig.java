package config;

import theme.ThemeConfig;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** How a verification flow's screens look: colours and an optional style resource (0 = none). */
public class FlowConfig {
    private final ThemeConfig theme;
    private final int style;

    public FlowConfig(ThemeConfig theme, int style) {
        this.theme = theme;
        this.style = style;
    }

    public ThemeConfig getTheme() {
        return theme;
    }

    public int getStyle() {
        return style;
    }
}
