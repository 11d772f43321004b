package app.ui;

/**
 * Key of type 0; all instances are equal.
 */
public final class ZeroTypeKey extends ChannelListHeader {

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ZeroTypeKey;
    }

    @Override
    public int hashCode() {
        // The hash is constant, so all instances, which are equal, hash alike.
        return -1221270899;
    }
}
