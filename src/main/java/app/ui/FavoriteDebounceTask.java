/*
 * Delivers one favorite-flag change to a FavoritesManager. It wraps the item id and flag in an
 * IndexedFlag, posts it on the film, series or channel update field chosen by mode, and logs it.
 * It then removes the item's key from the manager's shared pendingUpdates while holding a lock on
 * that object. In every mode the post happens before the key removal.
 */
package app.ui;

import android.util.Log;

public final class FavoriteDebounceTask implements Runnable {
    public final FavoritesManager favoritesManager;
    public final int itemId;
    public final boolean favorite;
    /**
     * Entry removed from pendingUpdates once the change is posted; it must equal the key the
     * caller stored there, or this task leaves the stored entry in place.
     */
    public final String key;
    /**
     * 0 selects films, 1 series, and any other value channels.
     */
    public final int mode;

    public FavoriteDebounceTask(FavoritesManager favoritesManager, int itemId, boolean favorite, String key, int mode) {
        this.mode = mode;
        this.favoritesManager = favoritesManager;
        this.itemId = itemId;
        this.favorite = favorite;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FavoritesManager favoritesManager = this.favoritesManager;
                int filmId = this.itemId;
                boolean filmFavorite = this.favorite;
                String filmKey = this.key;
                favoritesManager.getClass();
                // The IndexedFlag carries only the id and the flag; the field it is posted on is
                // what tells film, series and channel changes apart.
                IndexedFlag indexedFlag = new IndexedFlag(filmId, filmFavorite);
                favoritesManager.filmUpdates.postValue(indexedFlag);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise \u00e0 jour pour Film ID: " + filmId + ", favori=" + filmFavorite + " envoy\u00e9e apr\u00e8s d\u00e9lai");
                // Removal holds the monitor of pendingUpdates itself, so it is serialized only
                // with other code that synchronizes on the same object.
                synchronized (favoritesManager.pendingUpdates) {
                    favoritesManager.pendingUpdates.remove(filmKey);
                }
                break;
            case 1:
                FavoritesManager favoritesManager2 = this.favoritesManager;
                int serieId = this.itemId;
                boolean serieFavorite = this.favorite;
                String serieKey = this.key;
                favoritesManager2.getClass();
                IndexedFlag indexedFlag2 = new IndexedFlag(serieId, serieFavorite);
                favoritesManager2.serieUpdates.postValue(indexedFlag2);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise \u00e0 jour pour Serie ID: " + serieId + ", favori=" + serieFavorite + " envoy\u00e9e apr\u00e8s d\u00e9lai");
                synchronized (favoritesManager2.pendingUpdates) {
                    favoritesManager2.pendingUpdates.remove(serieKey);
                }
                break;
            default:
                FavoritesManager favoritesManager3 = this.favoritesManager;
                int channelId = this.itemId;
                boolean channelFavorite = this.favorite;
                String channelKey = this.key;
                favoritesManager3.getClass();
                IndexedFlag indexedFlag3 = new IndexedFlag(channelId, channelFavorite);
                favoritesManager3.channelUpdates.postValue(indexedFlag3);
                Log.d("FavoritesManager", "[DEBOUNCE] Mise \u00e0 jour pour Chaine ID: " + channelId + ", favori=" + channelFavorite + " envoy\u00e9e apr\u00e8s d\u00e9lai");
                synchronized (favoritesManager3.pendingUpdates) {
                    favoritesManager3.pendingUpdates.remove(channelKey);
                }
                break;
        }
    }
}
