package app.ui;

/**
 * The header row of the favourite channels list.
 */
public final class FavoriteListHeader extends FavoriteListItem {
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FavoriteListHeader;
    }

    @Override
    public int hashCode() {
        return FavoriteListHeader.class.hashCode();
    }
}
