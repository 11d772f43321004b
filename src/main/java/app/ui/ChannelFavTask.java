package app.ui;

import android.util.Log;

/** Background work of the favourites manager. Kind 0: removes every favourite of the session, then reloads (the player's list and the guide's groups). */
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
                // The guide below reloads its groups (its Favourites group goes with the last favourite).
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(manager.context)
                        .sendBroadcast(new android.content.Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
                break;
            default:
                break;
        }
    }
}
