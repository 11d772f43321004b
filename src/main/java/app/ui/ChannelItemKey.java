/*
 * Wraps a favorite-channel item as a key whose count is always one and whose equality and hash
 * depend only on the channel id.
 */
package app.ui;

public final class ChannelItemKey extends CountSource {
    public final FavoriteChannelItem item;

    public ChannelItemKey(FavoriteChannelItem i) {
        this.item = i;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Two keys are equal only when both have a non-null item and channel with the same id;
     * otherwise equals is false and hashCode is 0.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ChannelItemKey)) return false;

        ChannelItemKey other = (ChannelItemKey) o;

        return this.item != null && other.item != null &&
                this.item.ch != null && other.item.ch != null &&
                this.item.ch.id == other.item.ch.id;
    }

    public int hashCode() {
        if (this.item != null && this.item.ch != null)
            return Long.hashCode(this.item.ch.id);

        return 0;
    }
}
