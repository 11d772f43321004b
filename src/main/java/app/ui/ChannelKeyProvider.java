package app.ui;

/**
 * The player's remembered channel-list selection: the group last selected (-1 when none).
 * reset() forgets it, e.g. when the favourites turn out empty and the player falls back.
 */
public final class ChannelKeyProvider {
    private static volatile long lastSelectedGroupId = -1L;

    private ChannelKeyProvider() {
    }

    public static void setLastSelectedGroupId(long groupId) {
        lastSelectedGroupId = groupId;
    }

    public static long getLastSelectedGroupId() {
        return lastSelectedGroupId;
    }

    public static void reset() {
        lastSelectedGroupId = -1L;
    }
}
