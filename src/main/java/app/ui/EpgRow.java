package app.ui;

/**
 * One programme row as the search index reads it (id, playlist and the searchable text columns).
 */
public class EpgRow {
    public long id;
    public Long playlistId;
    public String title;
    public String description;
    public String channel;
}
