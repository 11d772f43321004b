package app.ui;

/**
 * Receives the click on the "clear favourites" row of the favourite channels list.
 */
public interface OnClearFavoritesClickListener {
    void onClearFavoritesClick();
}
