package app.onboarding;

import java.util.ArrayList;

/** Hands a fetched film or series batch, and its hashes when present, to the stores on the UI thread. */
public final class ListUpdateTask implements Runnable {
    public final GroupItem sync;
    public final ArrayList items;
    public final ArrayList extras; // hash list, may be empty
    public final int mode; // 0 = films, other = series

    public ListUpdateTask(GroupItem sync, ArrayList items, ArrayList extras, int mode) {
        this.mode = mode;
        this.sync = sync;
        this.items = items;
        this.extras = extras;
    }

    /**
     * Both modes write hashes to the same hashStore; only the item store differs.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GroupItem sync = this.sync;
                sync.filmStore.addAll(items);
                ArrayList extras = this.extras;
                // extras must be non-null; an empty list means there are no hashes and skips the
                // save.
                if (!extras.isEmpty()) {
                    sync.hashStore.saveHashes(extras);
                }
                return;
            }
            default: {
                GroupItem sync = this.sync;
                sync.seriesStore.addAll(items);
                ArrayList extras = this.extras;
                if (!extras.isEmpty()) {
                    sync.hashStore.saveHashes(extras);
                }
                return;
            }
        }
    }
}
