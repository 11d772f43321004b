package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Selection of one row of films (a group's list): the selected item, and a selection asked for
 * before its item is loaded (pendingIndex, or pendingParentIndex / pendingChildIndex for an item
 * inside an item), applied by SelectionRestoreTask once items arrive. -1 means none.
 */
public final class ListSelectionController {
    public final FilmsAdapter adapter;
    public final RecyclerView listView;
    public final GroupData group;
    public int selectedIndex;
    public int pendingIndex = -1;
    public int pendingParentIndex = -1;
    public int pendingChildIndex = -1;
    public boolean pendingSelection;

    public ListSelectionController(FilmsAdapter adapter, RecyclerView listView, GroupData group) {
        this.adapter = adapter;
        this.listView = listView;
        this.group = group;
    }

    /** Selects item index (child: an item inside it, -1 for none): the row scrolls to it and it takes the focus. */
    public void select(int index, int child) {
        selectedIndex = index;
        pendingSelection = false;
        pendingIndex = -1;
        pendingParentIndex = -1;
        pendingChildIndex = -1;
        if (index < 0) {
            return;
        }
        listView.scrollToPosition(index);
        listView.post(() -> {
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        });
    }

    /** Selection of item parent (and child inside it) as soon as it is loaded. */
    public void applyPendingSelection(int parent, int child) {
        pendingSelection = true;
        pendingParentIndex = parent;
        pendingChildIndex = child;
        listView.post(new SelectionRestoreTask(this, 0));
    }

    /** Selection of item index as soon as it is loaded (more items may still load); child as in select. */
    public void resumePendingSelection(int index, int child, int attempt) {
        pendingSelection = true;
        pendingIndex = index;
        pendingParentIndex = child >= 0 ? index : -1;
        pendingChildIndex = child;
        listView.post(new SelectionRestoreTask(this, 0));
    }
}
