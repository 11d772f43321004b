/*
 * Polls the adapter's selectionControllers map for the controller stored under key, and re-posts
 * itself on the adapter's list view until the controller appears or the retry counter runs out.
 * retries is a one-element array supplied by the caller, so the count survives across the
 * re-posted runs of the same instance. When it gives up, it makes sure the list has focus. It also
 * clears the adapter's pending focus id, but only if that id and index still match this task.
 */
package app.ui;

import java.util.HashMap;

/**
 * Waits (up to 10 retries, 40 ms apart) for the selection controller of an item to appear,
 * then hands it to the binder; gives focus back to the list when it never appears.
 */
public final class FocusRetryTask2 implements Runnable {
    public final EntityListAdapter state;
    public final long key;
    public final ItemBinder adapter;
    public final int[] retries;
    public final int index;

    public FocusRetryTask2(EntityListAdapter state, long key, ItemBinder adapter, int[] retries, int index) {
        this.state = state;
        this.key = key;
        this.adapter = adapter;
        this.retries = retries;
        this.index = index;
    }

    @Override
    public final void run() {
        EntityListAdapter entityEventAdapter = this.state;
        long targetKey = this.key;
        ListSelectionController expandedEntity = (ListSelectionController) entityEventAdapter.selectionControllers.get(targetKey);
        if (expandedEntity != null) {
            this.adapter.bind(expandedEntity);
            return;
        }
        int[] attemptCount = this.retries;
        int i = attemptCount[0];
        // If the caller starts the counter at 0, the runs that see 0 to 9 each post another run,
        // so the map is checked at most 11 times over about 400 ms (10 delays of 40 ms).
        if (i < 10) {
            attemptCount[0] = i + 1;
            // The same instance is re-posted, so key, index and the shared counter array carry
            // over to the next run.
            entityEventAdapter.listView.postDelayed(this, 40L);
        } else {
            if (!entityEventAdapter.listView.hasFocus()) {
                entityEventAdapter.listView.requestFocus();
                // The pending id is reset only if no newer focus request has replaced it since
                // this task was created.
                if (entityEventAdapter.pendingFocusId == targetKey && entityEventAdapter.pendingFocusIndex == this.index) {
                    entityEventAdapter.pendingFocusId = -1L;
                    return;
                }
                return;
            }
            // The list already had focus, so only the pending marker is cleared, under the same
            // match on id and index.
            if (entityEventAdapter.pendingFocusId == targetKey && entityEventAdapter.pendingFocusIndex == this.index) {
                entityEventAdapter.pendingFocusId = -1L;
            }
        }
    }
}
