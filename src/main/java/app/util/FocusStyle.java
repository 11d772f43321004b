package app.util;

import com.apollogroup.tvplayer.R;

/**
 * Highlight of the focused row in the live channel navigator: its stored name
 * ("navigator_focus_style"), its label and its colour.
 */
public enum FocusStyle {
    WHITE("white", R.string.navigator_focus_style_white, 0xFFFFFFFF),
    ACCENT("accent", R.string.navigator_focus_style_accent, 0xFFFFB300),
    BLUE("blue", R.string.navigator_focus_style_blue, 0xFF2196F3);

    public final String styleName;
    public final int titleRes;
    private final int color;

    FocusStyle(String styleName, int titleRes, int color) {
        this.styleName = styleName;
        this.titleRes = titleRes;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The style stored under this name, or WHITE. */
    public static FocusStyle fromName(String name) {
        for (FocusStyle style : values()) {
            if (style.styleName.equals(name)) {
                return style;
            }
        }
        return WHITE;
    }
}
