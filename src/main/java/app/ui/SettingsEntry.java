package app.ui;

public final class SettingsEntry {
    public String key;
    public String value;
    public Long updatedAt;
}
