package app.ui;

/**
 * An item of the favourite channels list: a channel row (view type 1) or the header (0).
 */
public abstract class FavoriteListItem {
    public int getViewType() {
        return 1;
    }
}
