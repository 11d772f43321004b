package components;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Posted focus step of the integrated menu; kind 4: nothing in the menu list has the focus, so
 * its first row takes it (the list itself when no row is laid out yet).
 */
public final class MenuFocusTask implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public MenuFocusTask(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = activity.menuRecycler;
        if (list == null) return;
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        if (first != null) {
            first.itemView.requestFocus();
        } else {
            list.requestFocus();
        }
    }
}
