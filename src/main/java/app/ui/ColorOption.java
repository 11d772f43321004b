package app.ui;

/** A colour of the subtitle style editor: its ARGB value and its label. */
public final class ColorOption {
    public final int color;
    public final String label;

    public ColorOption(int color, String label) {
        this.color = color;
        this.label = label;
    }
}
