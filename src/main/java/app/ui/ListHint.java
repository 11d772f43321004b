/*
 * When the dialog appears, its list jumps to the row held in slot 0 of the shared array, then
 * after layout focuses that row, or the list itself if the row is not laid out.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dialog with a list shown: the list scrolls to the chosen row and gives it the focus.
 */
public final class ListHint implements DialogInterface.OnShowListener {
    public final int kind;
    public final RecyclerView list;
    /**
     * Slot 0 is read only when the dialog shows, so any value written before that is used; a
     * negative value such as -1 selects row 0.
     */
    public final int[] selectedIndex;

    public ListHint(int kind, RecyclerView list, int[] selectedIndex) {
        this.kind = kind;
        this.list = list;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        int position = Math.max(0, selectedIndex[0]);
        list.scrollToPosition(position);
        // Posting waits for the layout that follows the scroll; before it, an off-screen row has
        // no view holder yet.
        list.post(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row != null) {
                row.itemView.requestFocus();
            } else {
                list.requestFocus();
            }
        });
    }
}
