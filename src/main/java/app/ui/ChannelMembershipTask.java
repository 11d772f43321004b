/*
 * Checks whether a channel id is in one of the owner's three id sets and passes the boolean to the
 * callback through FavoritesManager.postResult. The action picks the set: 0 reads the favorite
 * ids, 1 the hidden ids, and any other value the locked ids. Each set is wrapped in a
 * BooleanResultTask with its own action code: 4 for favorites, 3 for hidden and 2 for locked.
 */
package app.ui;

import java.util.function.Consumer;

public final class ChannelMembershipTask implements Runnable {
    public final int action;

    public final Consumer callback;

    public final int channelId;

    public final FavoritesManager owner;

    public ChannelMembershipTask(FavoritesManager favoritesManager, int n, Consumer consumer, int n2) {
        this.action = n2;
        this.owner = favoritesManager;
        this.channelId = n;
        this.callback = consumer;
    }

    @Override
    public final void run() {
        int id = this.channelId;
        FavoritesManager manager = this.owner;
        // An unexpected action value, such as 7, falls through to the locked-set check and does
        // not throw.
        switch (this.action) {
            case 0: {
                boolean contains = manager.favoriteChannelIds.contains(id);
                FavoritesManager.postResult(new BooleanResultTask(this.callback, contains, 4));
                return;
            }
            case 1: {
                boolean contains = manager.hiddenChannelIds.contains(id);
                FavoritesManager.postResult(new BooleanResultTask(this.callback, contains, 3));
                return;
            }
            default: {
                boolean contains = manager.lockedChannelIds.contains(id);
                FavoritesManager.postResult(new BooleanResultTask(this.callback, contains, 2));
            }
        }
    }
}
