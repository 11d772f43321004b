package app.ui;

public final class SettingsEntry {
    public String key;
    public String value;
    public Long updatedAt;

    // Guide channel row of an EPG source (channel id, its display name and source)
    public String channelId;
    public String displayName;
    public Long sourceId;
}
