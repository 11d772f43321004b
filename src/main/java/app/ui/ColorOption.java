package app.ui;

/** A background colour of the subtitle style editor's swatch list: its ARGB value is the row's value and its swatch. */
public final class ColorOption extends SubtitleSize {
    public ColorOption(int color, int labelRes) {
        super(color, labelRes, color);
    }
}
