package app.ui;

/**
 * Focus and selection state of one films list: the adapter holding its items, the focused index
 * (-1 for none), the value last applied to an item, and the handler that hands selections to the
 * screen (through its callback's activity). Changing the focus or an item's value redraws the
 * rows involved.
 */
public class ListItemState {
    public final FilmsAdapter listAdapter;
    public final SelectionHandler selectionHandler;
    public int focusedIndex = -1;
    public int selectedValue = -1;
    public int selectedValueIndex = -1;

    public ListItemState(FilmsAdapter listAdapter, ActivityCallback callback) {
        this.listAdapter = listAdapter;
        this.selectionHandler = new SelectionHandler(callback);
    }

    /** Moves the focus to index; previous (-1 for none) is the row that had it and is redrawn too. */
    public void updateFocus(int index, int previous) {
        focusedIndex = index;
        int count = listAdapter.getItemCount();
        if (previous >= 0 && previous != index && previous < count) listAdapter.notifyItemChanged(previous);
        if (index >= 0 && index < count) listAdapter.notifyItemChanged(index);
    }

    /** Applies value to the item at index (its selection state) and redraws that row. */
    public void update(int value, int index) {
        int previous = selectedValueIndex;
        selectedValue = value;
        selectedValueIndex = index;
        int count = listAdapter.getItemCount();
        if (previous >= 0 && previous != index && previous < count) listAdapter.notifyItemChanged(previous);
        if (index >= 0 && index < count) listAdapter.notifyItemChanged(index);
    }

    /** Passes a selected item on to the screen held by callback. */
    public static final class SelectionHandler {
        public final ActivityCallback callback;

        public SelectionHandler(ActivityCallback callback) {
            this.callback = callback;
        }
    }
}
