package app.ui;

import android.util.Log;

/** Background work of the favourites manager. Kind 0: removes every favourite of the session, then reloads. */
public final class ChannelFavTask implements Runnable {
    private final ChannelFavManager manager;
    private final int kind;

    public ChannelFavTask(ChannelFavManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                manager.prepare();
                manager.getDatabase().getChaineFavoriteDao()
                        .deleteByPlaylist(ChannelFavManager.playlistId, ChannelFavManager.userId);
                Log.d("ChannelFavManager", "Favoris supprimés, rechargement");
                manager.refreshFavorites();
                break;
            default:
                break;
        }
    }
}
