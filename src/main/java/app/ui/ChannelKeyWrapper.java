package app.ui;

/**
 * A HistoryRow wrapper for ChannelProgress that implements channel-level equality.
 * 
 * Two wrappers are considered equal if they hold the same channel (based on channel.id).
 */
public final class ChannelKeyWrapper extends HistoryRow {
    public final app.ui.ChannelProgress item;

    public ChannelKeyWrapper(app.ui.ChannelProgress item) {
        this.item = item;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof app.ui.ChannelKeyWrapper)) {
            return false;
        }

        app.ui.ChannelKeyWrapper other = (app.ui.ChannelKeyWrapper) obj;

        // If either side is missing its item or its channel, the wrappers are unequal.
        if (this.item == null || other.item == null) {
            return false;
        }
        if (this.item.channel == null || other.item.channel == null) {
            return false;
        }

        // Only the channel id is compared, so wrappers with differing progress still match.
        return this.item.channel.id == other.item.channel.id;
    }

    @Override
    public int hashCode() {
        if (this.item == null || this.item.channel == null) {
            return 0;
        }
        // Hashes the same id that equals compares, so equal wrappers always share a hash.
        return Long.hashCode(this.item.channel.id);
    }
}
