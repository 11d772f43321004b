package app.ui;

/**
 * Posted by KeyNavigator to redraw one row after a selection or focus change, with the selection
 * payload so only the selected state is rebound. Kind 0: row losing the selection on a clear;
 * 1: selected row after the list gained or lost focus; 2: row losing the selection; 3: row
 * gaining it, which is also scrolled into view.
 */
public final class AdapterPositionRunnable implements Runnable {
    private final KeyNavigator adapter;
    private final int position;
    private final int kind;

    public AdapterPositionRunnable(KeyNavigator adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (position < 0 || position >= adapter.getItemCount()) return;
        switch (kind) {
            case 3:
                adapter.notifyItemChanged(position, KeyNavigator.PAYLOAD_SELECTION_CHANGED);
                if (adapter.recyclerView != null) {
                    adapter.recyclerView.scrollToPosition(position);
                }
                break;
            case 0:
            case 1:
            case 2:
            default:
                adapter.notifyItemChanged(position, KeyNavigator.PAYLOAD_SELECTION_CHANGED);
                break;
        }
    }
}
