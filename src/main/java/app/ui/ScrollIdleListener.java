/*
 * Scroll listener that posts a FocusRequestTask2 in mode 6 on the RecyclerView each time scrolling
 * comes to rest.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An object representing a scroll idle listener.
 */
public final class ScrollIdleListener extends RecyclerView.OnScrollListener {
    /**
     * Triggered when the scroll state of a RecyclerView changes.
     * When the new scroll state is IDLE (meaning scrolling has stopped), this method posts a task on the RecyclerView.
     *
     * @param recyclerView the recycler view
     * @param newState the new scroll state
     */
    @Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Posting defers the task until after this callback returns rather than running it
            // during the state change.
            recyclerView.post(new FocusRequestTask2(recyclerView, 6));
        }
    }
}
