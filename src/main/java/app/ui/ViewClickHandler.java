/*
 * Hands a click on a list row to the screen that listens to the row's adapter, and that screen
 * selects the row's position; every kind takes this one path.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/** Kind 26: a tab of a SelectableListAdapter was clicked; its screen selects that tab. */
public final class ViewClickHandler implements View.OnClickListener {
    public final SelectableListAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int kind;

    public ViewClickHandler(SelectableListAdapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 26:
            default: {
                // The listener is cast to Fragment here and to SelectionOwner below, so it must be
                // both; with no listener the click is dropped.
                Fragment owner = (Fragment) adapter.listener;
                if (owner == null) return;
                // The position is read at click time, so a row that moved after binding still
                // selects its current index.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                ((SelectionOwner) owner).selectPosition(position);
                break;
            }
        }
    }
}
