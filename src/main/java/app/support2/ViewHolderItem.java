package app.support2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks.TaskRunnable;

/** A section row holding its own horizontal list; focusItem() moves focus to the list's first item. */
public class ViewHolderItem extends RecyclerView.ViewHolder {
    public final RecyclerView recyclerView;
    /** My Wave rows: the row title and the adapter of its cards. */
    public android.widget.TextView titleView;
    public ItemBucket bucket;

    public ViewHolderItem(View itemView, RecyclerView recyclerView) {
        super(itemView);
        this.recyclerView = recyclerView;
    }

    public void focusItem() {
        recyclerView.post(new TaskRunnable(this, 8));
    }
}
