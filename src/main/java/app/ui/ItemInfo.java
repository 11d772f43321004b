package app.ui;

/**
 * One film row as the search index reads it: sortOrder is the film id, timestamp the user id,
 * durationMs the playlist id, releaseYear the group id; title, category (description) and
 * imageUrl (actors) are the searchable text columns.
 */
public class ItemInfo {
    public long sortOrder;
    public long timestamp;
    public long durationMs;
    public Long releaseYear;
    public String title;
    public String category;
    public String imageUrl;
}
