package app.ui;

/** One row of the TV player buffer choice dialog: stored key, label, optional subtitle and badge. */
public final class DisplayItem {
    public final String key;
    public final String label;
    public final String subtitle;
    public final String badge;

    public DisplayItem(String key, String label, String subtitle, String badge) {
        this.key = key;
        this.label = label;
        this.subtitle = subtitle;
        this.badge = badge;
    }
}
