package app.ui;

/**
 * One row of an option dialog (the subtitle dialog among others): a label, an optional smaller
 * line under it, and what choosing it does (null when the dialog handles the choice itself).
 */
public final class SubtitleOption {
    public final String label;
    public final String subtitle;
    public final Notice action;

    public SubtitleOption(String label, String subtitle) {
        this(label, subtitle, null);
    }

    public SubtitleOption(String label, String subtitle, Notice action) {
        this.label = label;
        this.subtitle = subtitle;
        this.action = action;
    }
}
