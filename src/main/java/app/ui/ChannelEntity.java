package app.ui;

import java.util.Objects;

/**
 * One programme of a channel's catch-up list: its EPG id, texts and time range in UTC millis.
 * onAir marks the programme running now; the list moves it as time passes.
 */
public final class ChannelEntity {
    public final String id;
    public final String title;
    public final String description;
    public final long startMs;
    public final long endMs;
    public boolean onAir;

    public ChannelEntity(String id, String title, String description, long startMs, long endMs, boolean onAir) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startMs = startMs;
        this.endMs = endMs;
        this.onAir = onAir;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelEntity)) return false;
        ChannelEntity that = (ChannelEntity) other;
        return startMs == that.startMs && endMs == that.endMs && onAir == that.onAir
                && Objects.equals(id, that.id) && Objects.equals(title, that.title)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, startMs, endMs, onAir);
    }
}
