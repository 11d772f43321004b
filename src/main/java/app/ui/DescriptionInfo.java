package app.ui;

/**
 * Cached description line and image of a search result (for a channel: its logo).
 */
public final class DescriptionInfo {
    public final String description;
    public final String imageUrl;

    public DescriptionInfo(String description, String imageUrl) {
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
