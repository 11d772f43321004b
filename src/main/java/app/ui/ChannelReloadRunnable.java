package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;

import app.sync.GroupDaoImpl;

/**
 * Background step after a channel is removed from the player's favourites list
 * (DispatchingClickListener kind 0): the favourite is deleted for the session recorded by the
 * manager's prepare() and the change is pushed to the cloud. Kind 0: the row was already removed
 * from the list in place. Kind 1: the row was not found in the list, so the list is reloaded.
 */
public final class ChannelReloadRunnable implements Runnable {
    public final ChannelFavManager manager;
    public final ChaineTVEntity channel;
    /** Adapter position of the clicked row. */
    public final int position;
    public final int kind;

    public ChannelReloadRunnable(ChannelFavManager manager, ChaineTVEntity channel, int position, int kind) {
        this.manager = manager;
        this.channel = channel;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        long userId = ChannelFavManager.userId;
        long playlistId = ChannelFavManager.playlistId;
        try {
            if (userId != -1 && playlistId != -1) {
                manager.getDatabase().getChaineFavoriteDao().removeFavorite(channel.id, userId, playlistId);
                GroupDaoImpl.getInstance(manager.context).requestGeneralPush();
                Log.d("ChannelFavManager", "Favori supprimé: chaîne " + channel.id + " (position " + position + ")");
            }
        } catch (Exception e) {
            Log.e("ChannelFavManager", "Erreur lors de la suppression du favori " + channel.id, e);
        }
        if (kind == 1) {
            manager.refreshFavorites();
        }
    }
}
