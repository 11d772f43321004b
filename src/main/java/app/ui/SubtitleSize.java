package app.ui;

/**
 * A row of OptionsAdapter's swatch list (mode 4, SubtitleColorViewHolder): the value it stands for
 * (sizePx, the adapter's selection and stable id), its label and its swatch colour.
 */
public class SubtitleSize {
    public final int sizePx;
    public final int labelRes;
    public final int color;

    public SubtitleSize(int sizePx, int labelRes, int color) {
        this.sizePx = sizePx;
        this.labelRes = labelRes;
        this.color = color;
    }
}
