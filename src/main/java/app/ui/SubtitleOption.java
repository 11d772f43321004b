package app.ui;

/** One row of an option dialog: a label and an optional smaller line under it. */
public final class SubtitleOption {
    public final String label;
    public final String subtitle;

    public SubtitleOption(String label, String subtitle) {
        this.label = label;
        this.subtitle = subtitle;
    }
}

/** A row of the subtitle dialog: its label, an optional second line and what choosing it does. */
public final class SubtitleOption {
    public final String label;
    public final String subtitle;
    public final Notice action;

    public SubtitleOption(String label, String subtitle, Notice action) {
        this.label = label;
        this.subtitle = subtitle;
        this.action = action;
    }
}
