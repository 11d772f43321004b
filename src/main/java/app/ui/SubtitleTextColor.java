package app.ui;

/** A subtitle text colour of the style editor: its ARGB value and its label. */
public final class SubtitleTextColor {
    public final int colorInt;
    public final int label;

    public SubtitleTextColor(int colorInt, int label) {
        this.colorInt = colorInt;
        this.label = label;
    }
}
