package app.ui;

/** A subtitle text size of the style editor: size in px, its label and the swatch colour shown. */
public final class SubtitleSize {
    public final int sizePx;
    public final int labelRes;
    public final int color;

    public SubtitleSize(int sizePx, int labelRes, int color) {
        this.sizePx = sizePx;
        this.labelRes = labelRes;
        this.color = color;
    }
}
