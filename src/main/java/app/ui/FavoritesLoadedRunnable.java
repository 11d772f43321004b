package app.ui;

import java.util.ArrayList;

/**
 * Main-thread end of a favourites load (DeferredActionRunnable kind 0): the loaded rows go into
 * the manager's adapter, and focus returns to position on the player's favourites list. token is
 * the request the load belongs to.
 */
public final class FavoritesLoadedRunnable implements Runnable {
    public final ChannelFavManager manager;
    public final ArrayList rows;
    public final int position;
    public final long token;

    public FavoritesLoadedRunnable(ChannelFavManager manager, ArrayList rows, int position, long token) {
        this.manager = manager;
        this.rows = rows;
        this.position = position;
        this.token = token;
    }

    @Override
    public void run() {
        manager.adapter.setItems(rows);
        ListHost host = manager.playerBridge;
        if (host != null) {
            host.loaded = true;
            host.loading = false;
            if (position >= 0 && host.recyclerView != null) {
                host.recyclerView.post(new FocusRestoreTask(host, position, 2));
            }
        }
    }
}
