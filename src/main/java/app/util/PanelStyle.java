package app.util;

import com.apollogroup.tvplayer.R;

/**
 * Background of the live channel navigator panel: its stored name ("navigator_panel_style"), its
 * label and its colour (the opacity setting applies on top).
 */
public enum PanelStyle {
    CLASSIC("classic", R.string.navigator_panel_style_classic, 0xFF101418),
    GLASS("glass", R.string.navigator_panel_style_glass, 0xFF1C2530),
    SOLID("solid", R.string.navigator_panel_style_solid, 0xFF000000);

    public final String styleName;
    public final int titleRes;
    private final int color;

    PanelStyle(String styleName, int titleRes, int color) {
        this.styleName = styleName;
        this.titleRes = titleRes;
        this.color = color;
    }

    public int backgroundColor() {
        return color;
    }

    /** The style stored under this name, or CLASSIC. */
    public static PanelStyle fromName(String name) {
        for (PanelStyle style : values()) {
            if (style.styleName.equals(name)) {
                return style;
            }
        }
        return CLASSIC;
    }
}
